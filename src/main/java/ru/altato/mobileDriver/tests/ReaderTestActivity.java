/*
 * Test screen for a scanner component. onCreate attaches the shared logger to a list view, creates
 * the scanner and fills the reader-type spinner from the scanner's XML device list. Selecting a
 * reader type stores its spinner position as the scanner's device address. The Go button is
 * handled by ButtonClickHandler; after a successful open it calls showDeviceControls. That method
 * builds one panel per reader in the device container: barcode, NFC, keyboard or RFID. Panel
 * widgets get listener objects that hold this activity, so its public fields act as state shared
 * between the screen and those listeners.
 */
package ru.altato.mobileDriver.tests;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import androidx.appcompat.app.AppCompatActivity;

import readers.CommandSink;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.altato.ScancodeBarcodeScannerCPT.intent.R;
import ru.altato.mobileDriver.DeviceContainer;
import ru.altato.mobileDriver.Logger;
import ru.altato.mobileDriver.Reader2;
import ru.altato.mobileDriver.ScancodeBarcodeScannerCPT;
import ru.altato.mobileDriver.utility.reader.barcodeReader.BarcodeReaderSettings;
import ru.altato.mobileDriver.utility.reader.barcodeReader.TRIGGER_MODE;
import ru.altato.mobileDriver.utility.reader.nfcReader.NfcReaderSettings;
import ru.altato.mobileDriver.utility.reader.rfidReader.RfidReaderCommand;

public class ReaderTestActivity extends AppCompatActivity {
    /**
     * Reader-type spinner position selected when the screen is built.
     */
    private static final int DEFAULT_INDEX = 0x00;

    public Logger logger;
    /**
     * A LinkedHashMap keeps insertion order, so the command spinner shows "open" then "close",
     * matching cmds ordinals minus one as ButtonClickHandler expects.
     */
    public LinkedHashMap commandLabels = new LinkedHashMap();
    /**
     * Replaced each time createRfidView runs, so it always belongs to the most recently built RFID
     * panel.
     */
    public ArrayAdapter<String> tagsAdapter;

    public Spinner commandSpinner;
    public Spinner readerTypeSpinner;
    public RelativeLayout toolbar;
    public ScancodeBarcodeScannerCPT scanner;
    /**
     * Read when the RFID panel is built, to label its start button Stop or Start.
     */
    public boolean scanning = false;
    /**
     * Handed, through this activity, to the symbology check listeners of the barcode panel.
     */
    public HashSet<BarcodeReaderSettings.symbology> selectedSymbologies = new HashSet<>();
    /**
     * Stays -1 until the power slider is first released, then holds 0 to 30.
     */
    public int powerLevel = -1;
    /**
     * Kind 1 makes the handler cast its target back to this activity.
     */
    public ButtonClickHandler readerClickListener = new ButtonClickHandler(this, 1);

    /**
     * Shows the component's events on this screen: barcodes in the log, RFID tags in the tag
     * list, answers and alerts in dialogs.
     */
    public static final class DebugPanelCallback implements ScancodeBarcodeScannerCPT.DebugCallback<String> {
        public final ReaderTestActivity testActivity;
        public final Activity hostActivity;

        public DebugPanelCallback(ReaderTestActivity activity) {
            this.testActivity = activity;
            // Both fields refer to the same object; this one is typed as a plain Activity.
            this.hostActivity = activity;
        }
    }

    /**
     * NONE never appears in the command spinner and is the fallback when no command can be read.
     */
    public enum cmds {
        NONE,
        OPEN_DEV,
        CLOSE_DEV
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts empty, so a failed parse leaves the reader-type spinner with no entries.
        SparseArray<String> _dev_list = new SparseArray<>();

        setContentView(R.layout.service_test_activity);
        ListView rcLogView = findViewById(R.id.rcViewLogs);
        logger = Logger.getInstance(this);
        ArrayAdapter<String> logAdapter = new ArrayAdapter<String>(this, R.layout.log_line_layout);
        // The logger is a shared instance; giving it this adapter and scroll listener makes its
        // lines appear in rcLogView.
        logger.adapter = logAdapter;
        logger.listener = new ListScrollListener(rcLogView);
        rcLogView.setAdapter(logAdapter);
        scanner = new ScancodeBarcodeScannerCPT(this,0);
        scanner.setDebugCallback(new DebugPanelCallback(this));

        try {
            // A parse failure is shown as a toast and the empty list is kept.
            _dev_list = parseDeviceList(scanner);
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

        commandLabels.put(cmds.OPEN_DEV, "open");
        commandLabels.put(cmds.CLOSE_DEV, "close");
        this.commandSpinner = findViewById(R.id.spnCommand);
        this.readerTypeSpinner = findViewById(R.id.spnReaderType);
        this.toolbar = findViewById(R.id.toolbar);

        Button goButton = (Button) findViewById(R.id.btnGo);
        goButton.setOnClickListener(this.readerClickListener);
        ArrayList<String> values = new ArrayList<String>(commandLabels.values());
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, values);
        commandSpinner.setAdapter(spinnerAdapter);

        ArrayList<String> devLabels = new ArrayList<>();
        // SparseArray iterates in ascending key order, so labels follow the numeric value
        // attributes, not document order: values 5 then 2 give key 2 at position 0.
        for ( int i=0; i<_dev_list.size(); i++ ) {
            devLabels.add(_dev_list.valueAt(i));
        }
        ArrayList<String> devAdapterValues = new ArrayList<String>(devLabels);
        ArrayAdapter<String> devAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, devAdapterValues);
        readerTypeSpinner.setAdapter(devAdapter);
        readerTypeSpinner.setSelection(DEFAULT_INDEX);
        readerTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long lng) {
                // The address is the spinner position as text, not the parsed value key: the first
                // entry gives "0".
                scanner.SetDeviceAddress(String.valueOf(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        }
        );
    }

    @Override
    public final void onNewIntent (Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // Only ACTION_TAG_DISCOVERED produces a toast; a null action or any other action is
        // ignored.
        if ( action != null ) {
            if (action.equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {
                Toast.makeText(this, "got nfc intent", Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

    }

    public final void showDeviceControls (ViewGroup layout, int positionInSpinner) {
        // Clearing first keeps repeated opens from stacking panels; the caller passes this same
        // toolbar as layout.
        this.toolbar.removeAllViews();
        // Spinner position is mapped to an address and then to its container; with no container
        // the toolbar stays empty.
        ScancodeBarcodeScannerCPT.dev_addr selDevAddress = this.scanner.getDevAddressByIndex(positionInSpinner);
        DeviceContainer devCont = this.scanner.getDevByAddress(selDevAddress);
        if ( devCont == null ) return;
        ViewGroup.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // создание прокручиваемого контейнера (ScrollView) для размещения ряда панелей с элементами управления
        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(layoutParams);
        layout.addView(scrollView,layoutParams);
        // a ScrollView holds one child: the panels stand in one vertical column inside it
        LinearLayout panels = new LinearLayout(this);
        panels.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(panels);
        // One panel per container entry: null readers are logged and skipped, and an exception
        // while building one panel is logged without stopping the others.
        for (Map.Entry<DeviceContainer.devType, Reader2> entry : devCont.properties.entrySet()) {
            try {
                if (entry.getValue() == null) {
                    this.logger.logError("value for param <" + entry.getKey() + "> is null");
                    continue;
                }
                switch (entry.getKey()) {
                    // DEV_UNKNOWN falls through with no panel.
                    case DEV_SCANNER:
                        panels.addView(createBarcodeView(this, entry.getValue()));
                        break;
                    case DEV_NFC:
                        panels.addView(createNfcView(this, entry.getValue()));
                        break;
                    case DEV_KEYBOARD:
                        Reader2 reader = entry.getValue();
                        Switch pib = new Switch(this);
                        String Label = "KeyBoard on/Off";
                        pib.setText(Label);
                        CommandSink sink = (CommandSink) reader;
                        // Checked before the listener is attached, so this initial state sends
                        // nothing to the keyboard sink.
                        pib.setChecked(true);
                        pib.setOnCheckedChangeListener(new CheckChangeListener(sink, 0));
                        panels.addView(pib);
                        break;
                    case DEV_RFID:
                        panels.addView(createRfidView(this, entry.getValue()));
                        break;
                }
            } catch ( Exception ex) {
                // Falls back to toString when the exception has no message.
                this.logger.logErrorWithCause(ex.getMessage() != null ? ex.getMessage() : ex.toString(), ex);
            }
        }
    }

    /**
     * Reads entries shaped like <item value="N">text</item>, matching tag and attribute names
     * case-insensitively, into a map from value to text.
     */
    public final SparseArray<String> parseDeviceList(ScancodeBarcodeScannerCPT scanner) throws IOException, XmlPullParserException {
        SparseArray<String> extracted = new SparseArray<>();
        String dev_List_xml = scanner.GetDevicesChoiceList();
        if ( !TextUtils.isEmpty(dev_List_xml) ) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(dev_List_xml));
            try {
                // Both carry over between items: an item without a value attribute reuses the
                // previous one, or -1 for the first. The label is the latest TEXT event, which may
                // be whitespace between tags.
                String label = "";
                int value = -1;
                while (true) {
                    int event = parser.next();
                    if (event == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            String name = parser.getName().toLowerCase();
                            if (name.equals("item")) {
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    String att_name = parser.getAttributeName(i).toLowerCase();
                                    String att_value = parser.getAttributeValue(i);
                                    if (att_name.equals("value")) {
                                        // A non-numeric value throws NumberFormatException, which
                                        // is not caught here; onCreate toasts it and keeps its
                                        // empty list.
                                        value = Integer.parseInt(att_value);
                                    }
                                }
                            }
                            break;
                        // END_TAG of an item stores the last value and text seen; a later entry
                        // with the same key replaces an earlier one.
                        case XmlPullParser.END_TAG:
                            if (parser.getName().equalsIgnoreCase("item"))
                                extracted.put(value, label);
                            break;
                        case XmlPullParser.TEXT:
                            label = parser.getText();
                            break;
                    }
                }
            } catch (XmlPullParserException ex) {
                // On malformed XML the error is logged and the entries read so far are returned.
                this.logger.logErrorWithCause(ex.getMessage() != null ? ex.getMessage() : ex.toString(), ex);
            }
        }
        return extracted;
    }

    public final View createBarcodeView(Context act, Reader2 reader) {
        ViewGroup.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout barcodeLayout = new LinearLayout(act);
        barcodeLayout.setOrientation(LinearLayout.VERTICAL);
        barcodeLayout.setLayoutParams(layoutParams);

        Switch pibOnOff = new Switch(act);
        String Label = "BarcodeReader on/Off";
        pibOnOff.setText(Label);
        CommandSink sink = (CommandSink) reader;
        pibOnOff.setOnCheckedChangeListener(new CheckChangeListener(sink, 1));
        // The switch starts unchecked and its listener is already attached, so this call fires it
        // and sends the "on" state to the reader.
        pibOnOff.setChecked(true);

        // Called while the panel is built; its return value is not used.
        this.scanner.GetParameters(1);

        ArrayList<CheckBox> cbCodes = new ArrayList<>();
        CheckBox cb_EAN13 = new CheckBox(act);
        cb_EAN13.setText("EAN13");
        // Index 0 stands for EAN13 and 1 for DM; the host-mode switch below uses the same listener
        // class with 2.
        cb_EAN13.setOnCheckedChangeListener(new SymbologyCheckListener(this, 0));
        cbCodes.add(cb_EAN13);

        CheckBox cb_DM = new CheckBox(act);
        cb_DM.setText("DM");
        cb_DM.setOnCheckedChangeListener(new SymbologyCheckListener(this, 1));
        cbCodes.add(cb_DM);
        CheckBox cbAll = new CheckBox(act);
        cbAll.setText("All ON|OFF");
        // The list given to the select-all listener includes the All box itself.
        cbAll.setOnCheckedChangeListener(new SelectAllCheckListener(this, cbCodes, cbAll));
        cbCodes.add(cbAll);

        Button symbologyButton = new Button(act);
        symbologyButton.setText("set symbology");
        symbologyButton.setOnClickListener(new ReadClickListener(this, sink, 2));

        Button scanBtn = new Button(act);
        scanBtn.setText("scan");
        // Kind 2 sends this button to the CommandSink branch of ButtonClickHandler, one soft
        // trigger per click.
        scanBtn.setOnClickListener(new ButtonClickHandler(sink, 2));

        Spinner spnTriggers = new Spinner(act);
        ArrayList<String> triggers = new ArrayList<>();
        // Labels follow TRIGGER_MODE declaration order, so the index given to ScanMode is the
        // mode's ordinal.
        for (TRIGGER_MODE mode : TRIGGER_MODE.values()) {
            triggers.add(mode.label);
        }
        spnTriggers.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, triggers));
        spnTriggers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int index, long lng) {
                scanner.ScanMode(index);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        }
        );
        Switch pibAction = new Switch(act);
        String _Label = "switch pistol action";
        pibAction.setText(_Label);

        // Built with this activity, the context and 0; the RFID panel uses the same class with a
        // switch, a button and 1.
        pibAction.setOnCheckedChangeListener(new ReadModeCheckListener(this, act, 0));

        Switch pibType = new Switch(act);
        _Label = "host mode";
        pibType.setText(_Label);
        pibType.setTextOff("mobile");
        pibType.setTextOn("scanmark");
        pibType.setOnCheckedChangeListener(new SymbologyCheckListener(this, 2));

        barcodeLayout.addView(pibOnOff);
        barcodeLayout.addView(scanBtn);
        barcodeLayout.addView(spnTriggers);
        barcodeLayout.addView(pibAction);
        barcodeLayout.addView(pibType);
        return barcodeLayout;
    }

    /**
     * Builds the RFID panel and replaces the tagsAdapter field, so the tag list always shows the
     * adapter of the most recently built panel.
     */
    public final View createRfidView(Context act, Reader2 reader) {
        this.tagsAdapter = new ArrayAdapter<>(act, android.R.layout.simple_list_item_1);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout setupLayout = new LinearLayout(act);
        setupLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout buttonLayout = new LinearLayout(act);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        ListView tagsView;
        CommandSink sink = (CommandSink) reader;
        RfidReaderCommand command = new RfidReaderCommand();
        // The reader is queried once with a fresh RfidReaderCommand each time the panel is built.
        sink.query(command);
        tagsView = new ListView(act);
        tagsView.setAdapter(this.tagsAdapter);

        TextView tvInfo = new TextView(act);
        tvInfo.setText("");

        Switch pib = new Switch(act);
        String Label = "ReadOne";
        pib.setText(Label);

        Button startBtn = new Button(act);
        // The label reflects scanning only at build time; this line does not update it later.
        startBtn.setText(scanning ? "Stop" : "Start");

        Button readTagBtn = new Button(act);
        readTagBtn.setText("ReadOneTag");

        Button writeTagBtn = new Button(act);
        writeTagBtn.setText("WriteTag");

        Switch pibType = new Switch(act);
        String labelT = "SingleSearch";    // показываем текущую позицию SwitchButton значения по умолчанию
        pibType.setText(labelT);
        pibType.setTextOn("MultiSearch");  // надписи которые отображаются в пределах очертаний SwitchButton
        pibType.setTextOff("SingleSearch");

        SeekBar powerSlider = new SeekBar(act);
        // Progress runs 0 to 30 and is stored in powerLevel only when the user releases the
        // slider.
        powerSlider.setMax(30);
        // Only the release callback stores a value; dragging alone leaves powerLevel unchanged.
        powerSlider.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ReaderTestActivity.this.powerLevel = seekBar.getProgress();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
        });
        tagsView.setOnItemClickListener(new ListItemClickListener(this, tvInfo));
        // The ReadOne switch is wired to the read-tag button through ReadModeCheckListener with 1.
        pib.setOnCheckedChangeListener(new ReadModeCheckListener(pib, readTagBtn, 1));
        // Start toggles scanning using the Single/Multi search switch, while write uses the
        // context and info text; both use ScanToggleClickListener.
        startBtn.setOnClickListener(new ScanToggleClickListener(this, pibType, sink, startBtn));
        readTagBtn.setOnClickListener(new NfcRfidClickListener(pib,tvInfo, sink, 2));
        writeTagBtn.setOnClickListener(new ScanToggleClickListener(this, act, tvInfo, sink));

        setupLayout.addView(tvInfo,layoutParams);
        setupLayout.addView(pib,layoutParams);
        setupLayout.addView(powerSlider,layoutParams);
        setupLayout.addView(pibType,layoutParams);
        // Added before its buttons; children added afterwards still appear.
        setupLayout.addView(buttonLayout,layoutParams);
        setupLayout.addView(tagsView);
        buttonLayout.addView(startBtn);
        buttonLayout.addView(readTagBtn);
        buttonLayout.addView(writeTagBtn);
        return setupLayout;
    }

    public final View createNfcView(Context act, Reader2 reader) {
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        LinearLayout nfcLayout = new LinearLayout(act);
        nfcLayout.setLayoutParams(layoutParams);

        nfcLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout buttonLayout = new LinearLayout(act);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        buttonLayout.setLayoutParams(layoutParams);
        EditText edtInfo = new EditText(act);
        NfcReaderSettings nfcSettings = new NfcReaderSettings();
        // Block 0, sector 1 and the MIFARE default key; this one settings object goes to all four
        // listeners, so a change made by one is seen by the others.
        nfcSettings.block = 0;
        nfcSettings.sector = 1;
        nfcSettings.key = MifareClassic.KEY_DEFAULT;
        edtInfo.setMinWidth(100);
        edtInfo.setTextColor(Color.BLACK);
        edtInfo.setLayoutParams(layoutParams);
        Spinner spnKeyType = new Spinner(act);
        // The key-type and amount spinners start with empty adapters.
        ArrayAdapter<String> adapterKeyType = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item);
        spnKeyType.setAdapter(adapterKeyType);
        nfcLayout.addView(spnKeyType);
        Spinner spnAmount = new Spinner(act);
        ArrayAdapter<String> adapterAm = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item);
        spnAmount.setAdapter(adapterAm);
        nfcLayout.addView(spnAmount);
        CommandSink sink = (CommandSink) reader;
        Button readBtn = new Button(act);
        readBtn.setLayoutParams(layoutParams);
        readBtn.setText("read");
        Button readTagBtn = new Button(act);
        readTagBtn.setLayoutParams(layoutParams);
        readTagBtn.setText("read tag");
        Button writeBtn = new Button(act);
        writeBtn.setLayoutParams(layoutParams);
        writeBtn.setText("write");
        Button writeNdefBtn = new Button(act);
        writeNdefBtn.setLayoutParams(layoutParams);
        writeNdefBtn.setText("write Ndef");

        // The buttons are built with kinds 0 and 1, labelled read and read tag; the write pair
        // below uses NfcRfidClickListener with 0 and 1 (write, write NDEF) and reads the text box.
        readBtn.setOnClickListener(new ReadClickListener(nfcSettings, sink, 0));
        readTagBtn.setOnClickListener(new ReadClickListener(nfcSettings, sink, 1));
        writeBtn.setOnClickListener(new NfcRfidClickListener(edtInfo, nfcSettings, sink, 0));
        writeNdefBtn.setOnClickListener(new NfcRfidClickListener(edtInfo, nfcSettings, sink, 1));

        buttonLayout.addView(readBtn);
        buttonLayout.addView(readTagBtn);
        buttonLayout.addView(writeBtn);
        buttonLayout.addView(writeNdefBtn);
        nfcLayout.addView(edtInfo);
        nfcLayout.addView(buttonLayout);

        return nfcLayout;
    }


}
