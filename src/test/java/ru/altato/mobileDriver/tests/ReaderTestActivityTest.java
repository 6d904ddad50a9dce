package ru.altato.mobileDriver.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import ru.altato.ScancodeBarcodeScannerCPT.intent.R;
import host.MifareCard;
import ru.altato.generalservice.ServiceStandIn;
import ru.altato.mobileDriver.General;
import ru.altato.mobileDriver.ScancodeBarcodeScannerCPT;
import ru.altato.mobileDriver.Waits;

@RunWith(RobolectricTestRunner.class)
public class ReaderTestActivityTest {
    /**
     * Records enable flags, scan and search modes and RFID tags, and can queue barcodes and key
     * presses for the activity.
     */
    private ServiceStandIn service;
    private ReaderTestActivity activity;

    @Before
    public void openScreen() {
        // General is a singleton, so a value set by one test, such as SCAN_MARK from the host mode
        // switch, would otherwise reach the next.
        General.getInstance().environment = General.envType.MOBILE;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        service = ServiceStandIn.install(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(ReaderTestActivity.class).setup().get();
    }

    @After
    public void closeDevices() {
        activity.scanner.CloseAllDevices();
        activity.scanner.CloseDevice("");
    }

    /**
     * setSelection posts the selection callback; idle(0) runs the due looper tasks once without
     * waiting, so the listener has fired when this returns.
     */
    private void choose(Spinner spinner, int position) throws InterruptedException {
        spinner.setSelection(position);
        Waits.idle(0);
    }

    /**
     * Command 0 opens the chosen device and command 1 closes it, as the tests use them; the looper
     * is run after btnGo so the panel is built.
     */
    private void go(int command) throws InterruptedException {
        choose(activity.commandSpinner, command);
        activity.findViewById(R.id.btnGo).performClick();
        Waits.idle(0);
    }

    /**
     * Depth-first search for the first TextView, including buttons and switches, whose text equals
     * the given text exactly; null when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Returns the first descendant of the given class, depth-first; a nested group is searched
     * once to test for a hit and again for the value returned.
     */
    private <T extends View> T find(Class<T> type, ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof ViewGroup && find(type, (ViewGroup) child) != null)
                return find(type, (ViewGroup) child);
        }
        return null;
    }

    /**
     * Counts log rows containing the text; the cast expects rcViewLogs to hold an ArrayAdapter of
     * strings.
     */
    private int logged(String text) {
        return Waits.count((android.widget.ArrayAdapter<String>) ((ListView) activity.findViewById(R.id.rcViewLogs)).getAdapter(), text);
    }

    /**
     * Expects the latest dialog to have a standard message view, as an AlertDialog with a message
     * has.
     */
    private String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    @Test
    public void deviceSpinnerListsTheDevicesAndSetsTheAddress() throws Exception {
        Spinner devices = activity.readerTypeSpinner;
        // Seven entries; tests pick by position, so 1 is keyboard, 2 nfc, 3 rfid and 6 nfc +
        // keyboard.
        String[] names = {"scanner", "keyboard", "nfc", "rfid", "scanner + nfc", "scanner + keyboard", "nfc + keyboard"};
        assertEquals(names.length, devices.getCount());
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], devices.getItemAtPosition(i));
        choose(devices, 3);
        // Choosing a device type sets the scanner's address to that type's name.
        assertEquals("rfid", activity.scanner.GetDeviceAddress());

        // An anonymous subclass returns a fixed two-item ChoiceList, so parseDeviceList can be
        // checked on known input: the item with value 1 gives "keyboard" at index 1.
        ScancodeBarcodeScannerCPT rooted = new ScancodeBarcodeScannerCPT(activity, 0) {
            @Override
            public String GetDevicesChoiceList() {
                return "<ChoiceList>\n<Item Value=\"0\">scanner</Item>\n<Item Value=\"1\">keyboard</Item>\n</ChoiceList>";
            }
        };
        assertEquals("keyboard", activity.parseDeviceList(rooted).get(1));
    }

    @Test
    public void scannerAsksHostThenBuildsTheBarcodePanel() throws Exception {
        go(0);
        AlertDialog hostChoice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("mobile", hostChoice.getListView().getAdapter().getItem(0));
        assertEquals("scanmark", hostChoice.getListView().getAdapter().getItem(1));
        Shadows.shadowOf(hostChoice.getListView()).performItemClick(0);
        Waits.idle(0);
        assertTrue(service.scannerEnabled);

        // Type 22 is the code that BarcodeReaderDeviceTest maps to EAN13; the queued scan is
        // delivered when the scan control is pressed.
        service.queueBarcode("4601234567893", 22);
        find(activity.toolbar, "scan").performClick();
        // The barcode event must be logged exactly once, and the barcode text itself must also
        // appear.
        assertTrue(Waits.until(() -> logged(General.decodedTag + " (BARCODE_EVENT)") == 1, 1000));
        assertTrue(logged("4601234567893") > 0);

        // The only spinner in the toolbar sets the scan mode; position 1 is sent as "1".
        choose(find(Spinner.class, activity.toolbar), 1);
        assertEquals("1", service.scanMode);

        ((CompoundButton) find(activity.toolbar, "host mode")).setChecked(true);
        // The host mode switch changes the global environment.
        assertEquals(General.envType.SCAN_MARK, General.getInstance().environment);

        ((CompoundButton) find(activity.toolbar, "switch pistol action")).setChecked(true);
        File settings = new File(Environment.getExternalStorageDirectory(), "ADC/Settings/ButtonAssignment.json");
        // Turning on the pistol switch writes ButtonAssignment.json under external storage with
        // key code 550 in it.
        assertTrue(new String(Files.readAllBytes(settings.toPath())).contains("\"KeyCode\":\"550\""));

        ((CompoundButton) find(activity.toolbar, "BarcodeReader on/Off")).setChecked(false);
        Waits.idle(0);
        assertFalse(service.scannerEnabled);

        go(1);
        // Closing the device clears the toolbar.
        assertEquals(0, activity.toolbar.getChildCount());
    }

    @Test
    public void keyboardPanelSwitchesKeyEventsOnAndOff() throws Exception {
        choose(activity.readerTypeSpinner, 1);
        go(0);
        assertTrue(service.keyboardEnabled);
        service.pressKey(KeyEvent.KEYCODE_A);
        // A key press reaches the log once as "keycode: " followed by its code.
        assertTrue(Waits.until(() -> logged("keycode: " + KeyEvent.KEYCODE_A) == 1, 1000));

        ((CompoundButton) find(activity.toolbar, "KeyBoard on/Off")).setChecked(false);
        Waits.idle(0);
        assertFalse(service.keyboardEnabled);
    }

    @Test
    public void combinedDeviceShowsBothPanels() throws Exception {
        // Position 6, nfc + keyboard, builds the NFC panel (with "write Ndef") and the keyboard
        // panel together.
        choose(activity.readerTypeSpinner, 6);
        go(0);
        assertNotNull(find(activity.toolbar, "write Ndef"));
        assertNotNull(find(activity.toolbar, "KeyBoard on/Off"));
    }

    @Test
    public void nfcPanelReadsAndWritesTheCardInTheField() throws Exception {
        // NFC is reported present both by the adapter shadow and by the package manager before the
        // NFC device is opened.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        Shadows.shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        choose(activity.readerTypeSpinner, 2);
        go(0);
        find(activity.toolbar, "read").performClick();
        // Reading before any tag is in the field shows "no tag specified".
        assertEquals("no tag specified", dialogMessage());

        // A MifareCard with a four-byte UID; dispatchTagDiscovered hands its tag to the activity
        // as the card in the field.
        MifareCard card = new MifareCard(new byte[]{0x04, (byte) 0xA2, 0x3B, 0x11});
        Shadows.shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(card.tag());
        EditText text = find(EditText.class, activity.toolbar);
        find(activity.toolbar, "write").performClick();
        // Writing with an empty text field writes nothing: after 300 ms no "writeBlock begin" line
        // is logged.
        Waits.idle(300);
        assertEquals(0, logged("writeBlock begin"));

        text.setText("hello");
        find(activity.toolbar, "write").performClick();
        // "hello" goes to sector 0 block 1; the 16-byte block is padded with zeros, so byte 15 is
        // 0.
        assertTrue(Waits.until(() -> logged("into sector 0 block 1") == 1, 2000));
        assertEquals("hello", new String(card.blocks[1], 0, 5));
        assertEquals(0, card.blocks[1][15]);
        find(activity.toolbar, "read").performClick();
        find(activity.toolbar, "read").performClick();
        // Two reads in a row: the second arrives while the first is still running and shows the
        // in-progress message.
        assertEquals("task is progress, please try later", dialogMessage());
        // The read logs block 1 as 32 hex digits, the 16 bytes just written.
        assertTrue(Waits.until(() -> logged("blocks[1].data= 68656C6C6F0000000000000000000000") == 1, 2000));

        find(activity.toolbar, "write Ndef").performClick();
        assertTrue(Waits.until(() -> "this tag does not support Ndef tech".equals(dialogMessage()), 2000));
        // Changing key A of sector 0 makes the next read fail authentication.
        card.keysA[0] = new byte[]{1, 2, 3, 4, 5, 6};
        find(activity.toolbar, "read").performClick();
        assertTrue(Waits.until(() -> "authentication failed".equals(dialogMessage()), 2000));
    }

    @Test
    public void rfidPanelScansReadsAndWritesTags() throws Exception {
        service.putTag("E2000017221101441890AAAA", "TID-A", "USER-A");
        service.putTag("E2000017221101441890BBBB", "TID-B", "USER-B");
        choose(activity.readerTypeSpinner, 3);
        go(0);
        // Opening the RFID device ends with a "success" dialog.
        assertEquals("success", dialogMessage());
        ListView tags = find(ListView.class, activity.toolbar);

        // Start lists the EPCs in the order they were put and sets search mode "0".
        find(activity.toolbar, "Start").performClick();
        Waits.idle(0);
        assertEquals("E2000017221101441890AAAA", tags.getItemAtPosition(0));
        assertEquals("E2000017221101441890BBBB", tags.getItemAtPosition(1));
        assertEquals("0", service.searchMode);
        find(activity.toolbar, "Stop").performClick();
        Waits.idle(0);
        // After Stop the list gains a third item, "1".
        assertEquals("1", tags.getItemAtPosition(2));

        // Clicking row 1 shows its EPC as a text view in the panel.
        Shadows.shadowOf(tags).performItemClick(1);
        TextView info = (TextView) find(activity.toolbar, "E2000017221101441890BBBB");
        assertNotNull(info);
        find(activity.toolbar, "ReadOneTag").performClick();
        Waits.idle(0);
        // Counts "<tag " in the message as pieces minus one: "x<tag a<tag b" splits into 3, so 2
        // tags; one for ReadOneTag, two for ReadAllTags with ReadOne checked.
        assertEquals(1, dialogMessage().split("<tag ").length - 1);

        ((CompoundButton) find(activity.toolbar, "ReadOne")).setChecked(true);
        find(activity.toolbar, "ReadAllTags").performClick();
        Waits.idle(0);
        assertEquals(2, dialogMessage().split("<tag ").length - 1);

        find(activity.toolbar, "WriteTag").performClick();
        AlertDialog write = (AlertDialog) ShadowDialog.getLatestDialog();
        // The write dialog's text field gets NEWDATA, and the positive button sends it to the
        // selected tag, the second one.
        find(EditText.class, (ViewGroup) write.getWindow().getDecorView()).setText("NEWDATA");
        write.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Waits.idle(0);
        assertEquals("NEWDATA", service.tags.get("E2000017221101441890BBBB")[1]);
        assertEquals("success", dialogMessage());

        go(1);
        assertEquals(0, activity.toolbar.getChildCount());
        assertFalse(service.rfidEnabled);
    }
}
