/*
 * Connects a native host to the device's barcode scanner, NFC, keyboard and RFID readers, and also
 * to an FTP client, a directory watcher and speech output, turning reader results into named
 * events passed to the native SendEvent and SendAlert functions. The host picks a device container
 * by enum ordinal with SetDeviceAddress. OpenDevice then opens every CommandSink in that
 * container, keeps the typed sinks in fields, replays cached symbology and RFID settings, and
 * registers a broadcast receiver for scan, key and license intents. Results arrive asynchronously
 * in four callback objects, which mask data when the license is invalid and format it before
 * SendEventViaJni. GetParameters blocks on a shared lock until the scanner reports its symbologies
 * or a five-second timer fires, then returns an XML settings page.
 */
package ru.altato.mobileDriver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;
import android.util.Xml;
import android.view.KeyEvent;

import util.SettingsPair;

import events.CallbackEvent;

import keyboard.KeyboardReader;
import keyboard.KeyboardReaderSettings;

import license.LicenseManager;

import app.util.AppUtils;

import readers.CommandSink;
import readers.PackageNames;

import receivers.IntentReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import ru.altato.mobileDriver.data.Description;
import ru.altato.mobileDriver.tests.ReaderTestActivity.DebugPanelCallback;
import ru.altato.mobileDriver.tests.MessageRunnable;
import ru.altato.mobileDriver.utility.AccessibilityChecker;
import ru.altato.mobileDriver.utility.BtnAssignment;
import ru.altato.mobileDriver.utility.DirectoryMonitor;
import ru.altato.mobileDriver.utility.FileWaiter;
import ru.altato.mobileDriver.utility.NfcWrapper;
import ru.altato.mobileDriver.utility.TextSpeechWrapper;
import ru.altato.mobileDriver.utility.ftpClientNew;
import ru.altato.mobileDriver.utility.heartbeatService.heartbeatService;
import ru.altato.mobileDriver.utility.reader.Value;
import ru.altato.mobileDriver.utility.reader.barcodeReader.BarcodeReaderCallback;
import ru.altato.mobileDriver.utility.reader.barcodeReader.BarcodeReaderDevice;
import ru.altato.mobileDriver.utility.reader.barcodeReader.BarcodeReaderParams;
import ru.altato.mobileDriver.utility.reader.barcodeReader.BarcodeReaderSettings;
import ru.altato.mobileDriver.utility.reader.barcodeReader.BarcodeScanResult;
import ru.altato.mobileDriver.utility.reader.barcodeReader.TRIGGER_MODE;
import ru.altato.mobileDriver.utility.reader.nfcReader.NfcReader;
import ru.altato.mobileDriver.utility.reader.nfcReader.NfcReaderSettings;
import ru.altato.mobileDriver.utility.reader.nfcReader.NfcTagInfo;
import ru.altato.mobileDriver.utility.reader.rfidReader.RfidData;
import ru.altato.mobileDriver.utility.reader.rfidReader.RfidReaderCommand;
import ru.altato.mobileDriver.utility.reader.rfidReader.RfidReaderCommand.TagParams;
import ru.altato.mobileDriver.utility.reader.rfidReader.RfidReaderDriver;
import ru.altato.mobileDriver.utility.reader.rfidReader.RfidReaderParams;

/**
 * As a Runnable it is posted to the UI thread by show, where run loads the native library. The
 * three listener interfaces let directory changes, NFC tags seen through NfcAdapter reader mode,
 * and FTP replies arrive here and be forwarded as events.
 */
public class ScancodeBarcodeScannerCPT implements Runnable,
        DirectoryMonitor.DirectoryListener,
        NfcAdapter.ReaderCallback,
        ftpClientNew.FtpResultListener {

    private static final String className = "ScancodeBarcodeScannerCPT";
    /**
     * Opaque native handle passed back to every native call. When it is zero, SendEventViaJni and
     * SetAlertJni log and return without calling native code.
     */
    private final long m_CallObject;
    private final Activity m_Activity;
    private ftpClientNew ftp_client;
    private TextSpeechWrapper speechWrapper;
    private NfcWrapper nfcWrapper;

    /**
     * Last error text, replaced on each SetError call and returned by GetLastError. It stays empty
     * until the first error.
     */
    private String mErrorStr = "";
    /**
     * Name of the selected or last closed container, set by SetDeviceAddress and CloseDevice and
     * returned by GetDeviceAddress. The constructor sets it to "unknown" because initDevMap does
     * not set it.
     */
    private String mDeviceName;

    /**
     * Text placed between the symbology code and the barcode when bTransferBarcodeType is on. With
     * the default ";", code 3 and barcode 12345, the event text is "3;12345".
     */
    private String delim = ";";
    private boolean bTransferBarcodeType = false;

    private Logger _logger = null;

    /**
     * The three typed sinks stay null until OpenDevice opens a container holding that reader type.
     * Until then the setters that need one skip the command and usually return false.
     */
    private CommandSink<NfcReaderSettings> nfcReader = null;
    private CommandSink<RfidReaderCommand> rfidReader = null;
    private CommandSink<BarcodeReaderSettings> barcodeReader = null;
    /**
     * Cached symbology string, written by SetSymbology and by the scanner's SYMBOLOGY answer. If
     * it is non-empty, OpenDevice sends it to the scanner again.
     */
    private String SymbologySet = "";
    /**
     * Key of the selected container. OpenDevice uses it, as do CloseDevice when no id is given and
     * TestDevice. Both receivers act on RFID only while it equals DEV_RFID.
     */
    private dev_addr lastDevAddress = dev_addr.DEV_SCANNER;
    /**
     * Last trigger mode, set by ScanMode even when no scanner is open. SerializeParameters reports
     * it as the ScanMode DefaultValue.
     */
    private TRIGGER_MODE lastTrgMode = TRIGGER_MODE.TRG_LEVEL_MODE;
    /**
     * RFID settings cache. The SetRFID* methods store a value here before checking for a reader,
     * and OpenDevice pushes all four to the RFID sink each time it opens one, so values set before
     * opening are not lost.
     */
    private int nSingleTagSearchMode = 0;
    private int nFreqRange = 3;
    private int nRFIDPowerLevel = -1;
    private int nWorkTimeout = 0;

    /**
     * Returned unchanged by GetApiVersion.
     */
    private final int api_ver = 2;

    /**
     * Key code that SYSTEM_KEY_EVENT broadcasts must carry. Any other code is ignored by
     * shared_receiver.
     */
    private final int KEYCODE_PISTOL = 545;

    /**
     * Monitor shared by GetParameters, which waits on it, and by the symbology callback and the
     * timeout task, which notify it.
     */
    private final Object lock = new Object();

    /**
     * Indexed by EventType ordinal in SendEventViaJni, so its order must match the enum's
     * declaration order. For example, EVENT_NFC has ordinal 7, which selects "NFC". Adding an enum
     * constant without a matching entry here would make the lookup throw.
     */
    private final String[] eventNames = {"Barcode",
            "TracksData",
            "KeyPress",
            "RFID",
            "DriverError",
            "FTP",
            "FTP_progress",
            "NFC",
            "DirectoryMonitor",
            "KeyBoard"};

    private final String[] eventNamesRu = {"Штрихкод",
            "ДанныеКарты",
            "НажатиеКлавиши",
            "RFID",
            "ОшибкаДрайвера",
            "FTP",
            "FTP_progress",
            "NFC",
            "МониторКаталога",
            "Клавиатура"};

    private boolean bTriggerPressed = false;

    /**
     * The eventName text appears only in the debug-panel log line. The name sent to native code
     * comes from eventNames.
     */
    public enum EventType {

        EVENT_BARCODE("BARCODE_EVENT"),
        EVENT_TRACK_DATA("TRACK_DATA_EVENT"),
        EVENT_KEY_PRESS("KEY_PRESS_EVENT"),
        EVENT_RFID("RFID_EVENT"),
        EVENT_ERROR("ERROR_EVENT"),
        EVENT_FTP("FTP_EVENT"),
        EVENT_FTP_PROGRESS("FTP_PROGRESS_EVENT"),
        EVENT_NFC("NFC_EVENT"),
        EVENT_DIR_MONITOR("DIR_MONITOR_EVENT"),
        EVENT_KEYBOARD("KEYBOARD_EVENT");

        EventType(String eventName) {
            this.eventName = eventName;
        }

        public String eventName;
    }

    /**
     * Empty marker type. Any instance passed to setDebugCallback must really be a
     * DebugPanelCallback, because SendEventViaJni, SetAlertJni and run cast it to that type.
     */
    public interface DebugCallback<T> {

    }

    /**
     * Ordinals serve as the external device indices in SetDeviceAddress, CloseDevice,
     * getDevAddressByIndex and both choice lists, so reordering the constants changes the numbers
     * the host uses. DEV_UNKNOWN has no container, so lookups that fall back to it find nothing in
     * the map.
     */
    public enum dev_addr
    {
        DEV_SCANNER,
        DEV_KEYBOARD,
        DEV_NFC,
        DEV_RFID,
        DEV_SCANNER_WITH_NFC,
        DEV_SCANNER_WITH_KEYBOARD,
        DEV_NFC_WITH_KEYBOARD,
        DEV_UNKNOWN
    }

    private DirectoryMonitor dirMon;

    /**
     * Set only through setDebugCallback. While it is non-null, events are also mirrored to a debug
     * panel and alerts are shown there instead of going to native code.
     */
    private DebugCallback<String> debugCallBack;

    /**
     * Works in two stages: first it mirrors the event to the debug panel if one is set, then it
     * forwards the event to native code if a handle exists.
     */
    private void SendEventViaJni(String eventData, EventType eventType) {

        // Barcode events are logged in the panel. RFID texts starting with an XML header,
        // "success" or "fail" are shown as a message, other non-empty RFID texts are added as list
        // rows, and error events are skipped here because SetError already shows them through
        // SetAlertJni.
        if (debugCallBack != null) {
            DebugPanelCallback debugPanel = (DebugPanelCallback) debugCallBack;
            switch (eventType) {
                case EVENT_ERROR:

                    break;
                case EVENT_BARCODE:
                    debugPanel.testActivity.logger.logInfo(eventData + " (" + eventType.eventName + ")");
                    break;
                case EVENT_RFID:
                    if (eventData != null)
                        if (eventData.startsWith("<?xml") ||
                                eventData.startsWith("success") ||
                                eventData.startsWith("fail")) {
                            debugPanel.testActivity.runOnUiThread(new MessageRunnable(debugPanel.hostActivity, eventData, 0));
                        } else if (!eventData.isEmpty()) {
                            debugPanel.testActivity.tagsAdapter.add(eventData);
                            debugPanel.testActivity.tagsAdapter.notifyDataSetChanged();
                        }
                default:
                    break;
            }
        }

        // With no native handle the debug mirroring above still happens, but nothing reaches
        // native code.
        if (m_CallObject == 0) {
            _logger.logInfo("callback is null");
            return;
        }

        // Null is turned into an empty string before logging and before the native call, so native
        // code always receives a string.
        if (eventData == null)
            eventData = "";

        _logger.logInfo("SendEventViaJni =>" +
                " data: " + eventData +
                "\t eventName: " + eventNames[eventType.ordinal()]);
        SendEvent(m_CallObject, eventData, eventNames[eventType.ordinal()]);
    }

    /**
     * These are implemented in the library that run loads by name. callObj is always m_CallObject
     * in the calls shown.
     */
    private static native void SendAlert(long callObj, String alertTxt);

    private static native void SendEvent(long callObj, String data, String event);

    private static native void EmergencyDestroy(long callObj);

    /**
     * Scan start and stop actions handled by shared_receiver. Both are turned into RFID STOP_SCAN
     * commands with opposite values.
     */
    private static final String START_SCAN = "com.spd.action.start_uhf";
    private static final String STOP_SCAN = "com.spd.action.stop_uhf";
    /**
     * Passed to System.loadLibrary in run. Android resolves it to a file named lib plus this name
     * plus ".so" in the app's native library directory.
     */
    private static final String SHARED_LIB_NAME = "com_1c_ScancodeBarcodeScannerCPT";

    private static final String SYSTEM_KEY_EVENT = "com.eltalia.keymappingmanager.SEND_KEY_EVENT";

    /**
     * Registered by OpenDevice with getSharedIntentFilter and unregistered by CloseDevice and
     * CloseAllDevices. Each handled action is logged before dispatch, and intents without an
     * action are dropped.
     */
    public final BroadcastReceiver shared_receiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                _logger.logInfo("shared_receiver incoming with action: " + action);
                RfidReaderCommand rfidReaderCommand;
                switch (action) {
                    // The start action sends STOP_SCAN with false and the stop action sends it
                    // with true. Both act only while the RFID container is selected and its sink
                    // has been opened.
                    case START_SCAN:
                        if (lastDevAddress.equals(dev_addr.DEV_RFID) && rfidReader != null) {
                            rfidReaderCommand = new RfidReaderCommand(
                                    RfidReaderParams.STOP_SCAN, new Value(false, Value.typeOf.TYPE_BOOL));
                            rfidReader.execute(rfidReaderCommand);
                        }
                        break;
                    case STOP_SCAN:
                        if (lastDevAddress.equals(dev_addr.DEV_RFID) && rfidReader != null) {
                            rfidReaderCommand = new RfidReaderCommand(
                                    RfidReaderParams.STOP_SCAN, new Value(true, Value.typeOf.TYPE_BOOL));
                            rfidReader.execute(rfidReaderCommand);
                        }
                        break;
                    // A broadcast error becomes the last error, an alert and an error event. A
                    // missing extra gives "unknown error".
                    case "extra_error":
                        String error = "unknown error";
                        if (intent.hasExtra("extra_error")) {
                            error = intent.getStringExtra("extra_error");
                        }
                        SetError(error);
                        break;
                    // A license reply carries the raw license bytes. They are written to the
                    // app-private file named by the current environment's path, and MODE_PRIVATE
                    // replaces any earlier content. CheckLic then recomputes General.ready.
                    case "get_license":
                        _logger.logInfo("get service response");
                        if (intent.hasExtra("extra_license")) {
                            byte[] binaryData = intent.getByteArrayExtra("extra_license");
                            _logger.logInfo("got binary data: " + binaryData.length);
                            try (FileOutputStream fos = context.openFileOutput(General.getInstance().environment.path, Context.MODE_PRIVATE)) {
                                fos.write(binaryData);
                                CheckLic(context);
                            } catch (Exception e) {
                                SetError(e.getMessage(), e);
                            }
                        } else if (intent.hasExtra("extra_error")) {
                            String errStr = intent.getStringExtra("extra_error");
                            _logger.logError("license error: " + errStr);
                        }
                        break;
                    // Pistol-key broadcasts reach the RFID reader only when it is selected and
                    // open, the extras hold a KeyEvent under "KeyCode_Data", and its code equals
                    // KEYCODE_PISTOL. Each failed check returns silently.
                    case SYSTEM_KEY_EVENT:

                        if (!lastDevAddress.equals(dev_addr.DEV_RFID))
                            return;
                        if (rfidReader == null)
                            return;
                        _logger.logInfo("com.eltalia.keymappingmanager.SEND_KEY_EVENT");

                        final KeyEvent keyEvent;

                        Bundle extras = intent.getExtras();

                        if (extras != null) {
                            keyEvent = extras.getParcelable("KeyCode_Data");
                            if (keyEvent == null)
                                return;
                        } else {
                            return;
                        }

                        if (keyEvent.getKeyCode() != KEYCODE_PISTOL)
                            return;

                        // Key down sends STOP_SCAN false and key up sends STOP_SCAN true,
                        // mirroring the START_SCAN and STOP_SCAN broadcasts above. Repeat or other
                        // actions are ignored.
                        switch (keyEvent.getAction()) {
                            case KeyEvent.ACTION_DOWN:
                                _logger.logInfo("pistol key down");
                                rfidReaderCommand = new RfidReaderCommand(
                                        RfidReaderParams.STOP_SCAN, new Value(false, Value.typeOf.TYPE_BOOL));
                                rfidReader.execute(rfidReaderCommand);
                                break;
                            case KeyEvent.ACTION_UP:
                                _logger.logInfo("pistol key up");
                                rfidReaderCommand = new RfidReaderCommand(
                                        RfidReaderParams.STOP_SCAN, new Value(true, Value.typeOf.TYPE_BOOL));
                                rfidReader.execute(rfidReaderCommand);
                                break;
                            default:
                                break;
                        }
                        break;
                }
            }
        }
    };

    /**
     * Lists exactly the five actions handled in shared_receiver's switch. An action added there
     * also has to be added here, or it is never delivered.
     */
    private IntentFilter getSharedIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(STOP_SCAN);
        intentFilter.addAction(START_SCAN);
        intentFilter.addAction("extra_error");
        intentFilter.addAction("get_license");
        intentFilter.addAction(SYSTEM_KEY_EVENT);
        return intentFilter;
    }

    /**
     * Filled once by initDevMap with seven containers. LinkedHashMap keeps insertion order, and
     * that order is the order of GetDevicesChoiceList and the DeviceAddress ChoiceList.
     */
    private Map<dev_addr, DeviceContainer> dev_addr_map = new LinkedHashMap<>();

    /**
     * Turns NFC reader results into one NFC event per callback. The payload format depends on the
     * result mode.
     */
    private final PackageNames.ReaderCallback<NfcTagInfo, NfcReaderSettings> nfcReaderCallback =
            new PackageNames.ReaderCallback<NfcTagInfo, NfcReaderSettings>() {
                @Override
                public final void onData(CallbackEvent<NfcTagInfo> event) {
                    String message = "";
                    final NfcTagInfo nfcTagInfo = event.data;
                    boolean hideData;

                    StringBuilder sb = new StringBuilder();
                    // A mode this switch does not list leaves sb empty, and an empty NFC event is
                    // still sent.
                    switch (nfcTagInfo.mode) {
                        case MODE_TAG:
                            message = toHex(nfcTagInfo.uid);
                            sb.append(message);
                            break;
                        case MODE_READ_TAG:
                            // The license is checked on every read. When it is invalid, each block
                            // contributes General.decodedTag instead of its bytes, so the masked
                            // output still grows with the number of blocks.
                            hideData = !LicenseManager.getInstance(m_Activity).valid;
                            message = "";
                            // Blocks from all sectors are concatenated in order with no separator.
                            // Two blocks {0x01,0x02} and {0xAB} give "0102AB".
                            for (NfcTagInfo.Sector sector : nfcTagInfo.sectors) {
                                for (NfcTagInfo.Block block : sector.blocks) {
                                    sb.append(hideData ? General.decodedTag : toHex(block.data));
                                }
                            }
                            break;
                        case MODE_ERROR:
                        case MODE_WRITE_BLOCK:
                            message = nfcTagInfo.message;
                            sb.append(message);
                            break;
                        // Sends the XML summary from buildTagXml. If serialization fails, the
                        // exception message becomes the payload instead.
                        case MODE_READ_BLOCK:
                            try {
                                message = buildTagXml(nfcTagInfo);
                            } catch (IOException e) {
                                message = e.getMessage();
                            }
                            sb.append(message);
                    }

                    SendEventViaJni(sb.toString(), EventType.EVENT_NFC);
                }

                @Override
                public final void onError(Exception e) {
                    SetError(e.getMessage());
                }

                @Override
                public final void onSettings(NfcReaderSettings settings) {

                }

                // Table of hex digits
                private final char[] hexDigits = new char[]{
                        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                        'A', 'B', 'C', 'D', 'E', 'F'
                };

                // Converts bytes to uppercase hex, two characters per byte, and returns "" for
                // null.
                private String toHex(byte[] data) {
                    if (data == null) {
                        return "";
                    }

                    char[] out = new char[data.length * 2];

                    for (int i = 0; i < data.length; i++) {
                        // Masking with 0xFF stops sign extension. Byte -1 becomes 255, so v>>>4 is
                        // 15 and v&0xF is 15, giving "FF". Without the mask the shift would yield
                        // an index far outside hexDigits.
                        int v = data[i] & 0xFF;
                        out[i * 2] = hexDigits[v >>> 4];
                        out[i * 2 + 1] = hexDigits[v & 0xF];
                    }

                    return new String(out);
                }

                // Builds a tag element with id, sectors, blocks and size attributes, for example a
                // tag with id 04A1 and 16 sectors. A tech-list child holds one tech element per
                // entry.
                private String buildTagXml(NfcTagInfo tagInfo) throws IOException {
                    StringWriter writer = new StringWriter();
                    XmlSerializer serializer = Xml.newSerializer();

                    serializer.setOutput(writer);
                    serializer.startDocument("utf-8", false);
                    serializer.startTag(null, "tag");
                    serializer.attribute(null, "id", toHex(tagInfo.uid));
                    serializer.attribute(null, "sectors", String.valueOf(tagInfo.sectorCount));
                    serializer.attribute(null, "blocks", String.valueOf(tagInfo.blockCount));
                    serializer.attribute(null, "size", String.valueOf(tagInfo.size));
                    // The tech-list element is left out when techList is null or empty, so readers
                    // of this XML must treat it as optional.
                    if (tagInfo.techList != null && tagInfo.techList.length > 0) {
                        serializer.startTag(null, "tech-list");
                        for (String tech : tagInfo.techList) {
                            serializer.startTag(null, "tech");
                            serializer.attribute(null, "name", tech);
                            serializer.endTag(null, "tech");
                        }
                        serializer.endTag(null, "tech-list");
                    }
                    serializer.endTag(null, "tag");
                    serializer.endDocument();
                    return writer.toString();
                }
            };

    /**
     * Forwards key presses from the keyboard reader as KeyBoard events.
     */
    private final PackageNames.ReaderCallback<KeyEvent, KeyboardReaderSettings> keyboardReaderCallback =
            new PackageNames.ReaderCallback<KeyEvent, KeyboardReaderSettings>() {

                @Override
                public final void onSettings(KeyboardReaderSettings settings) {

                }

                @Override
                public final void onError(Exception e) {
                    SetError(e.getMessage(), e);
                }

                @Override
                public final void onData(CallbackEvent<KeyEvent> event) {
                    // Only ACTION_DOWN produces an event, so one press gives one event. The
                    // payload is the decimal key code, for example "66".
                    if (event.data.getAction() == KeyEvent.ACTION_DOWN) {
                        EventType eventType;
                        String eventData;
                        KeyEvent keyEvent = event.data;
                        eventType = EventType.EVENT_KEYBOARD;
                        eventData = String.valueOf(keyEvent.getKeyCode());
                        // The character from the key character map is only logged. It is not part
                        // of the event.
                        char chr = keyEvent.getKeyCharacterMap().getNumber(keyEvent.getKeyCode());
                        _logger.logInfo("keycode: " + keyEvent.getKeyCode() + "keyboard: (" + (int) chr + ")");

                        SendEventViaJni(eventData, eventType);
                    }
                }
            };

    /**
     * Receives scanner settings answers and scan results.
     */
    private final PackageNames.ReaderCallback<BarcodeScanResult, BarcodeReaderSettings> barcodeReaderCallback =
            new BarcodeReaderCallback() {

                @Override
                public final void onSettings(BarcodeReaderSettings settings) {
                    _logger.logInfo("received barcode reader params: " + settings.toString());

                    // toPair yields the parameter and its value. A null parameter is ignored, and
                    // a null value is tolerated per case.
                    SettingsPair<BarcodeReaderParams, Value> pairEntry = settings.toPair();
                    BarcodeReaderParams param = pairEntry.first;
                    if (param != null) {
                        Value value = pairEntry.second;
                        switch (param) {
                            case SYMBOLOGY:
                                if (value != null) {
                                    // Stores the reader's symbology answer and forwards it to the
                                    // static serviceCallback. This is how GetParameters gets its
                                    // result.
                                    SymbologySet = value.text;
                                    if (serviceCallback != null)
                                        serviceCallback.onSymbologiesReceived(SymbologySet);
                                }
                                break;
                            // Acknowledgements of ALTERNATIVE_SCAN_CONTROL need no handling.
                            case ALTERNATIVE_SCAN_CONTROL:
                                break;
                            // A reader-reported error goes through SetError. A null value gives
                            // "unknown error".
                            case ERROR:
                                SetError(value != null ? value.text : "unknown error");
                                break;
                            default:
                                break;
                        }
                    }
                }

                @Override
                public final void onError(Exception e) {
                    SetError(e.getMessage(), e);
                }

                @Override
                public final void onData(final CallbackEvent<BarcodeScanResult> event) {
                    // The raw barcode is logged before any masking is applied.
                    String eventData = (event.data).barcode;
                    _logger.logInfo(eventData);
                    BarcodeReaderSettings.symbology symbology = event.data.symbology;

                    try {
                        // Masking happens before the prefix is added, so with an invalid license
                        // and type transfer on, the event is the real symbology code, the
                        // delimiter and General.decodedTag.
                        if (!LicenseManager.getInstance(m_Activity).valid)
                            eventData = General.decodedTag;
                        if (bTransferBarcodeType)
                            eventData = symbology.code + delim + eventData;
                        SendEventViaJni(eventData, EventType.EVENT_BARCODE);
                    } catch (Exception e) {
                        _logger.logErrorWithCause("onReceiveData", e);
                    }
                }
            };

    /**
     * Turns RFID driver results into RFID events. The payload format depends on dataMode.
     */
    private final PackageNames.ReaderCallback<RfidData, RfidReaderCommand> rfidReaderCallback =
            new PackageNames.ReaderCallback<RfidData, RfidReaderCommand>() {
                @Override
                public final void onSettings(RfidReaderCommand command) {

                }

                @Override
                public final void onError(Exception e) {
                    SetError(e.getMessage());
                }

                @Override
                public final void onData(CallbackEvent<RfidData> event) {
                    String eventData = "";
                    EventType eventType = EventType.EVENT_RFID;
                    RfidData rfidData = event.data;
                    _logger.logInfo("rfid callback invoked");
                    String data;
                    // Each case sends at most one event. MODE_SETS falls through into default,
                    // which does nothing.
                    switch (rfidData.dataMode) {
                        case MODE_PACK_ID:
                            eventData = rfidData.packId;
                            _logger.logInfo("rfid callback: got packageID: " + eventData);
                            SendEventViaJni(eventData, eventType);
                            break;
                        case MODE_TAG:
                            eventData = rfidData.epc;
                            _logger.logInfo("rfid callback: got new tag (EPC): " + eventData);
                            SendEventViaJni(eventData, eventType);
                            break;
                        // Read results are XML, as insertGarbage parses them. With an invalid
                        // license one attribute per element is masked first. Any failure here is
                        // passed to SetError instead of sending the data.
                        case MODE_READ:
                        case MODE_READ_ALL:
                            data = rfidData.content;
                            try {
                                boolean isReal = LicenseManager.getInstance(m_Activity).valid;
                                if (!isReal) {
                                    data = insertGarbage(data);
                                }
                                _logger.logInfo("rfid callback: read tag(s) (USERDATA): " + data);
                                SendEventViaJni(data, eventType);
                            } catch (Exception e) {
                                SetError(e.getMessage());
                            }
                            break;
                        // Status text for writes. A failed write whose content is "timeout" is
                        // sent as "fail: timeout", and a successful write with no content is sent
                        // as "success".
                        case MODE_WRITE:
                            String opStatus = rfidData.success ? "success" : "fail";
                            if (!rfidData.content.isEmpty()) {
                                opStatus += ": " + rfidData.content;
                            }
                            SendEventViaJni(opStatus, eventType);
                            _logger.logInfo("rfid callback: write tag (USERDATA): " + opStatus);
                            break;
                        // Settings answers: non-empty content is sent as is. Otherwise a positive
                        // power level is sent as its decimal, for example 20 gives "20", and a
                        // level of 0 or less gives "success" or "fail".
                        case MODE_SETS:
                            if (rfidData.content.isEmpty()) {
                                if (rfidData.powerLevel > 0) {
                                    data = String.valueOf(rfidData.powerLevel);
                                } else {
                                    data = rfidData.success ? "success" : "fail";
                                }
                                SendEventViaJni(data, eventType);
                            } else {
                                data = rfidData.content;
                                SendEventViaJni(data, eventType);
                            }
                        default:
                            break;
                    }

                }

                /**
                 * вставка мусора при выключенной лицензии
                 */
                private String insertGarbage(String xml) {
                    // Copies start and end tags with their attributes through a pull parser into a
                    // new document. Text nodes are not copied. For each element a random index
                    // from 0 to 2 picks whether its epc, tid or user attribute is replaced,
                    // matched case-insensitively. With i of 1, tid is masked while epc and user
                    // keep their values.
                    XmlPullParser xpp = Xml.newPullParser();
                    XmlSerializer serializer = Xml.newSerializer();
                    StringWriter writer = new StringWriter();
                    try {
                        serializer.setOutput(writer);
                        serializer.startDocument("utf-8", false);
                        xpp.setInput(new StringReader(xml));

                        int i = 0;
                        while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                            if (xpp.getEventType() == XmlPullParser.START_TAG) {
                                // A new Random is seeded from the current milliseconds at each
                                // start tag. Elements parsed within the same millisecond get the
                                // same seed and therefore mask the same attribute.
                                Random random = new Random(System.currentTimeMillis());
                                i = random.nextInt(3);
                                serializer.startTag(xpp.getNamespace(), xpp.getName());
                                for (int j = 0; j < xpp.getAttributeCount(); j++) {
                                    String name = xpp.getAttributeName(j);
                                    String value = xpp.getAttributeValue(j);
                                    switch (name.toLowerCase()) {
                                        case "epc":
                                            if (i == 0)
                                                value = General.decodedTag;
                                            break;
                                        case "tid":
                                            if (i == 1)
                                                value = General.decodedTag;
                                            break;
                                        case "user":
                                            if (i == 2)
                                                value = General.decodedTag;
                                            break;
                                    }
                                    serializer.attribute(xpp.getNamespace(), name, value);
                                }

                            } else if (xpp.getEventType() == XmlPullParser.END_TAG) {
                                serializer.endTag(xpp.getNamespace(), xpp.getName());
                            }
                            xpp.next();
                        }

                        // If parsing fails, the error is logged and whatever was serialized so far
                        // is returned, which may be an incomplete document or an empty string.
                        serializer.endDocument();
                    } catch (Exception e) {
                        _logger.logErrorWithCause("insertGarbage", e);
                    }
                    return writer.toString();

                }
            };
    /**
     * Static, so it is shared by all instances. GetSymbology replaces it only when given a
     * non-null callback, so the last one stays in place and later SYMBOLOGY answers still reach
     * it.
     */
    private static SymbologyCallback serviceCallback;

    /**
     * Starts a five-second timeout first and only then queries the scanner. This way the caller is
     * released even if the query never produces an answer.
     */
    void runSymbologyTimeout(Timer timer, SymbologyCallback callback) {
        // If the scanner has not answered within 5000 ms, the task cancels the timer and reports
        // an empty symbology list under the lock. That leads to a settings page without the
        // Symbology parameter. An answer arriving first cancels the timer in the callback, so the
        // task does not run.
        timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                timer.cancel();
                synchronized (lock) {
                    _logger.logInfo("reader response timeout");
                    callback.onSymbologiesReceived("");
                    lock.notify();
                }
            }
        }, 5000);
        GetSymbology(callback);
    }

    /**
     * onSymbologiesReceived receives the scanner's symbology string, or "" on timeout.
     * sendErrorMessage is used when no scanner sink exists.
     */
    public interface SymbologyCallback {
        void onSymbologiesReceived(String symbologies);

        void sendErrorMessage(String message);
    }

    /**
     * Sets up logging, builds the device map, asks a service package for the device serial, and
     * creates the FTP client and speech wrapper. m_Activity and m_CallObject are assigned before
     * the try block, so SetError in the catch can already reach native code.
     */
    public ScancodeBarcodeScannerCPT(Activity activity, long callObj) {
        String abi = "";
        _logger = Logger.getInstance(activity);
        PackageManager manager = activity.getPackageManager();
        try {
            // primaryCpuAbi is read through reflection and used only for the log. Any failure is
            // logged and leaves abi empty.
            PackageInfo packageInfo = manager.getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
            _logger.logInfo("package name: " + packageInfo.packageName);
            abi = (String) packageInfo.applicationInfo.getClass().getField("primaryCpuAbi")
                    .get(packageInfo.applicationInfo);
        } catch (Exception e) {
            _logger.logErrorWithCause("", e);
        }
        _logger.logInfo("ScancodeBarcodeScannerCPT инициализация ver: 1.2.1.1 model: " + Build.MODEL);
        _logger.logInfo("cpu: " + abi);
        this.m_Activity = activity;
        this.m_CallObject = callObj;
        try {
            initDevMap(activity);
            if (TextUtils.isEmpty(mDeviceName))
                mDeviceName = "unknown";

            // One-shot receiver for the serial reply. It stores extra_serial in
            // General.lastMessage, which getSerial and GetDeviceId return, and unregisters itself
            // after the first matching broadcast whether or not the serial was present.
            AppUtils.registerReceiver(activity, new IntentReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        if (intent.getAction() != null && intent.getAction().equals(IntentReceiver.replyActions.get("intent"))) {
                            if (intent.hasExtra("extra_serial")) {
                                General.lastMessage = intent.getStringExtra("extra_serial");
                                _logger.logInfo("got serial: " + General.lastMessage);
                            }
                        }
                    }
                    m_Activity.unregisterReceiver(this);
                }

            }, new IntentFilter(IntentReceiver.replyActions.get("intent")));

            String packageName = PackageNames.getServicePackage();
            String requestAction = IntentReceiver.requestActions.get("intent");
            // The request is limited to the service package and carries this app's package name as
            // extra_reply. The answer arrives asynchronously in the receiver above, so the serial
            // may still be unset right after construction.
            activity.sendBroadcast(new Intent(requestAction).setPackage(packageName).putExtra("extra_reply", activity.getPackageName()));
            ftp_client = new ftpClientNew(activity, this);
            speechWrapper = new TextSpeechWrapper(activity);
        } catch (Exception e) {
            SetError(e.getMessage(), e);
        }
    }

    /**
     * Stops and shuts down the static TextSpeechWrapper.tts engine, but only when this instance
     * created a wrapper. It always returns true.
     */
    private boolean closeSpeech() {
        if (speechWrapper != null) {
            TextSpeechWrapper.tts.stop();
            TextSpeechWrapper.tts.shutdown();
        }
        return true;
    }

    /**
     * After the reset, a fresh LicenseManager evaluates the license, and its validity is copied
     * into General.ready, which isLicensed returns.
     */
    private void CheckLic(Context context) {
        // reset the cached license instance
        LicenseManager.getInstance(context);
        LicenseManager.instance = null;
        General.ready = LicenseManager.getInstance(context).valid;
    }

    /**
     * True only when the app permission check returns PERMISSION_GRANTED.
     */
    private boolean hasPerms(String permission) {
        return AppUtils.checkAppPermission(m_Activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads from the app's private file into the buffer with a single read call, which can fill
     * less than the whole buffer. A missing file makes openFileInput throw.
     */
    private static void read(String fileName, byte[] buffer, Context context) throws IOException {
        FileInputStream stream = context.openFileInput(fileName);
        if (stream == null) {
            throw new RuntimeException("fos==null");
        }
        stream.read(buffer);
        stream.close();
    }

    /**
     * Builds the XML settings page with three groups: Connection, Scanner and Symbologies. lang 1
     * selects Russian captions and any other value selects English. Current field values become
     * each parameter's DefaultValue.
     */
    private String SerializeParameters(int lang, String symbologySet) {
        String settings;
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument(StandardCharsets.UTF_8.name(), true);
            {
                serializer.startTag(null, "Settings");
                serializer.startTag(null, "Page");
                {
                    serializer.attribute(null, "Caption", lang == 1 ? "Параметры" : "Settings");

                    serializer.startTag(null, "Group");
                    {
                        serializer.attribute(null, "Caption", lang == 1 ? "Подключение" : "Connection");
                        serializer.startTag(null, "Parameter");
                        {
                            serializer.attribute(null, "Caption", lang == 1 ? "Адрес устройства" : "Device address");
                            // Devices are offered by enum ordinal. The default is the selected
                            // container, so after SetDeviceAddress("3") the DefaultValue is "3",
                            // which is rfid.
                            serializer.attribute(null, "DefaultValue", String.valueOf(lastDevAddress.ordinal()));
                            serializer.attribute(null, "Name", "DeviceAddress");
                            serializer.attribute(null, "TypeValue", "String");
                            serializer.startTag(null, "ChoiceList");
                            Set<Map.Entry<dev_addr, DeviceContainer>> entrySet = dev_addr_map.entrySet();
                            for (Map.Entry<dev_addr, DeviceContainer> entry : entrySet) {
                                dev_addr devAddr = entry.getKey();
                                DeviceContainer dev = entry.getValue();
                                serializer.startTag(null, "Item");
                                {
                                    serializer.attribute(null, "Value", String.valueOf(devAddr.ordinal()));
                                    serializer.text(dev.name);
                                }
                                serializer.endTag(null, "Item");
                            }
                            serializer.endTag(null, "ChoiceList");
                        }
                        serializer.endTag(null, "Parameter");
                    }
                    serializer.endTag(null, "Group");
                    serializer.startTag(null, "Group");
                    {
                        serializer.attribute(null, "Caption", lang == 1 ? "Сканер" : "Scanner");
                        serializer.startTag(null, "Parameter");
                        {
                            serializer.attribute(null, "Caption", lang == 1 ? "Режим сканирования" : "Scan Mode");
                            serializer.attribute(null, "DefaultValue", String.valueOf(lastTrgMode.ordinal()));
                            serializer.attribute(null, "Name", "ScanMode");
                            serializer.attribute(null, "TypeValue", "String");
                            serializer.startTag(null, "ChoiceList");
                            // Lists every TRIGGER_MODE by ordinal with its label, in enum order.
                            for (TRIGGER_MODE mode : TRIGGER_MODE.values()) {
                                serializer.startTag(null, "Item");
                                {
                                    serializer.attribute(null, "Value", String.valueOf(mode.ordinal()));
                                    serializer.text(mode.label);
                                }
                                serializer.endTag(null, "Item");
                            }
                            serializer.endTag(null, "ChoiceList");
                        }
                        serializer.endTag(null, "Parameter");
                    }
                    serializer.endTag(null, "Group");
                    serializer.startTag(null, "Group");
                    {
                        serializer.attribute(null, "Caption", lang == 1 ? "Штрих коды" : "Symbologies");
                        // The Symbology parameter appears only when the scanner reported a
                        // non-empty set. After a GetParameters timeout the set is "" and the
                        // parameter is left out entirely.
                        if (!symbologySet.isEmpty()) {
                            serializer.startTag(null, "Parameter");
                            {
                                serializer.attribute(null, "Caption", lang == 1 ? "Типы штрих кодов" : "Symbology");
                                serializer.attribute(null, "DefaultValue", symbologySet);
                                serializer.attribute(null, "Name", "Symbology");
                                serializer.attribute(null, "TypeValue", "String");
                                serializer.startTag(null, "ChoiceList");
                                // Items use the symbology code as Value, not the ordinal. The raw
                                // symbologySet string is the DefaultValue.
                                BarcodeReaderSettings.symbology[] symbologies = BarcodeReaderSettings.symbology.values();
                                for (BarcodeReaderSettings.symbology type: symbologies) {
                                    serializer.startTag(null, "Item");
                                    {
                                        serializer.attribute(null, "Value", String.valueOf(type.code));
                                        String value = type.label;
                                        // An empty label is replaced by the enum class's simple
                                        // name, so no item is written without text.
                                        if (TextUtils.isEmpty(value))
                                            value = BarcodeReaderSettings.symbology.class.getSimpleName();
                                        serializer.text(value);
                                    }
                                    serializer.endTag(null, "Item");
                                }
                                serializer.endTag(null, "ChoiceList");

                            }
                            serializer.endTag(null, "Parameter");
                        }
                        serializer.startTag(null, "Parameter");
                        {
                            serializer.attribute(null, "Caption", lang == 1 ? "Передавать тип ШК" : "Transfer barcode type");
                            // Boolean parameters are written as the literals "true" or "false".
                            serializer.attribute(null, "DefaultValue", bTransferBarcodeType ? "true" : "false");
                            serializer.attribute(null, "Name", "BarcodeTypeTransfer");
                            serializer.attribute(null, "TypeValue", "Boolean");
                        }
                        serializer.endTag(null, "Parameter");
                        serializer.startTag(null, "Parameter");
                        {
                            serializer.attribute(null, "Caption", lang == 1 ? "Разделитель" : "Delimiter");
                            serializer.attribute(null, "DefaultValue", delim);
                            serializer.attribute(null, "Name", "BarcodeTypeDelim");
                            serializer.attribute(null, "TypeValue", "String");
                        }
                        serializer.endTag(null, "Parameter");
                    }
                    serializer.endTag(null, "Group");
                }
                serializer.endTag(null, "Page");
                serializer.endTag(null, "Settings");
            }
            serializer.endDocument();
        } catch (Exception e) {
            // On a serializer failure the error is logged and whatever was written so far is
            // returned.
            _logger.logErrorWithCause("GetParameters", e);
        }
        settings = writer.toString();
        _logger.logInfo("GetParameters: " + settings);
        return settings;
    }

    /**
     * Records the error text for GetLastError, logs it, raises a native or debug-panel alert, and
     * sends an error event, in that order.
     */
    private void SetError(String errorText) {
        mErrorStr = errorText;

        _logger.logError(mErrorStr);

        SetAlertJni(mErrorStr);
        SendEventViaJni(mErrorStr, ScancodeBarcodeScannerCPT.EventType.EVENT_ERROR);
    }

    /**
     * Logs the throwable with its stack before the normal SetError path. The message alone travels
     * to the host.
     */
    private void SetError(String errorText, Throwable throwable) {
        _logger.logErrorWithCause(errorText, throwable);
        SetError(errorText);
    }

    /**
     * Looks up a container by its exact, case-sensitive name and returns the first match. An
     * unknown name gives DEV_UNKNOWN, which has no map entry.
     */
    private dev_addr getDevAddress(String devStr) {
        dev_addr devAddr = dev_addr.DEV_UNKNOWN;
        Set<dev_addr> devAddrs = dev_addr_map.keySet();


        for (dev_addr addr : devAddrs) {
            DeviceContainer dev = dev_addr_map.get(addr);
            if (dev != null) {
                if (dev.name != null) {
                    if (dev.name.equals(devStr)) {
                        _logger.logInfo("device address: " + devStr);
                        devAddr = addr;
                        break;
                    }
                }
            }
        }

        return devAddr;
    }

    /**
     * Creates one reader of each kind, each wrapped in a single CommandSink. The same sink object
     * is then placed in every container that uses it, so containers share reader state.
     */
    private void initDevMap(Activity activity) {
        _logger.logInfo("begin init devices map");

        NfcReader nfcReader = new NfcReader(m_Activity, nfcReaderCallback);
        CommandSink<NfcReaderSettings> nfcReaderCommandSink = new CommandSink<>(nfcReader);

        _logger.logInfo("flavor: intent");
        BarcodeReaderDevice barcodeReaderDevice = new BarcodeReaderDevice(activity, barcodeReaderCallback);
        CommandSink<BarcodeReaderSettings> barcodeReaderCommandSink = new CommandSink<>(barcodeReaderDevice);

        KeyboardReader keyboardReader = new KeyboardReader(activity, keyboardReaderCallback);
        CommandSink<KeyboardReaderSettings> keyboardCommandSink = new CommandSink<>(keyboardReader);

        RfidReaderDriver rfidReaderDriver = new RfidReaderDriver(activity, rfidReaderCallback);
        CommandSink<RfidReaderCommand> rfidDriverCommandSink = new CommandSink<>(rfidReaderDriver);

        final Map<dev_addr, DeviceContainer> map = dev_addr_map;

        dev_addr scanner = dev_addr.DEV_SCANNER;
        DeviceContainer scannerDevice = new DeviceContainer("scanner");
        DeviceContainer.devType scannerType = DeviceContainer.devType.DEV_SCANNER;
        scannerDevice.properties.put(scannerType, barcodeReaderCommandSink);
        map.put(scanner, scannerDevice);

        dev_addr keyboard = dev_addr.DEV_KEYBOARD;
        DeviceContainer keyboardDevice = new DeviceContainer("keyboard");
        DeviceContainer.devType keyboardType = DeviceContainer.devType.DEV_KEYBOARD;
        keyboardDevice.properties.put(keyboardType, keyboardCommandSink);
        map.put(keyboard, keyboardDevice);

        dev_addr nfcAddr = dev_addr.DEV_NFC;
        DeviceContainer nfcDevice = new DeviceContainer("nfc");
        DeviceContainer.devType nfcType = DeviceContainer.devType.DEV_NFC;
        nfcDevice.properties.put(nfcType, nfcReaderCommandSink);
        map.put(nfcAddr, nfcDevice);

        dev_addr rfidAddr = dev_addr.DEV_RFID;
        DeviceContainer rfidDevice = new DeviceContainer("rfid");
        DeviceContainer.devType rfidType = DeviceContainer.devType.DEV_RFID;
        rfidDevice.properties.put(rfidType, rfidDriverCommandSink);
        map.put(rfidAddr, rfidDevice);

        // Combined containers reuse the sinks created above. Opening "scanner + nfc" therefore
        // opens the very objects that the "scanner" and "nfc" containers hold.
        dev_addr scannerWithNfcAddr = dev_addr.DEV_SCANNER_WITH_NFC;
        DeviceContainer scannerWithNfc = new DeviceContainer("scanner + nfc");
        scannerWithNfc.properties.put(scannerType, barcodeReaderCommandSink);
        scannerWithNfc.properties.put(nfcType, nfcReaderCommandSink);
        map.put(scannerWithNfcAddr, scannerWithNfc);

        dev_addr scannerWithKeyboardAddr = dev_addr.DEV_SCANNER_WITH_KEYBOARD;
        DeviceContainer scannerWithKeyboard = new DeviceContainer("scanner + keyboard");
        scannerWithKeyboard.properties.put(scannerType, barcodeReaderCommandSink);
        scannerWithKeyboard.properties.put(keyboardType, keyboardCommandSink);
        map.put(scannerWithKeyboardAddr, scannerWithKeyboard);

        dev_addr nfcWithKeyboardAddr = dev_addr.DEV_NFC_WITH_KEYBOARD;
        DeviceContainer nfcWithKeyboard = new DeviceContainer("nfc + keyboard");
        nfcWithKeyboard.properties.put(nfcType, nfcReaderCommandSink);
        nfcWithKeyboard.properties.put(keyboardType, keyboardCommandSink);
        map.put(nfcWithKeyboardAddr, nfcWithKeyboard);

        _logger.logInfo("devices map init with " + dev_addr_map.size() + " items");
    }

    /**
     * Opens every reader in the selected container and wires its sink into the typed field. It
     * returns false only on a failed precondition check or an escaped exception. A reader that
     * fails to open is logged, and the method still returns true.
     */
    public boolean OpenDevice() {
        _logger.logInfo("OpenDevice");
        // reset the cached license instance
        LicenseManager.getInstance(m_Activity);
        LicenseManager.instance = null;
        try {

            // Below Android 11 (API level R), opening requires a helper service package to be
            // installed and its accessibility service to be enabled. Otherwise the error is
            // reported and false is returned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                Context context = m_Activity;

                boolean exists;
                try {
                    exists = context.getPackageManager().getPackageInfo("ru.altato.generalservice",
                            PackageManager.GET_META_DATA) != null;
                } catch (Exception e) {
                    Logger.getInstance(context).logErrorWithCause("", e);
                    exists = false;
                }
                if (!exists) {
                    SetError("служба SCANCODE.GeneralService, необходимая для работы драйвера не установлена");
                    return false;
                }

                if (!AccessibilityChecker.isAccessibilityServiceEnabled(m_Activity)) {
                    SetError("необходимо включить службу спец. возможностей:  SCANCODE.GeneralService для работы драйвера");
                    return false;
                }
            }
            DeviceContainer dev = dev_addr_map.get(lastDevAddress);

            if (dev != null) {

                // The shared receiver is registered before the readers are opened, so START, STOP
                // and key broadcasts can reach the RFID sink as soon as the field is set.
                AppUtils.registerReceiver(m_Activity, shared_receiver, getSharedIntentFilter());
                _logger.logInfo("shared_receiver registered");

                Set<Map.Entry<DeviceContainer.devType, Reader2>> entrySet = dev.properties.entrySet();

                boolean devOpened;

                _logger.logInfo("container has " + dev.properties.size() + " items");
                for (Map.Entry<DeviceContainer.devType, Reader2> propEntry : entrySet) {
                    Reader2 reader = propEntry.getValue();
                    DeviceContainer.devType type = propEntry.getKey();

                    if (reader != null) {

                        // An already open reader is closed and reopened, which resets it. Because
                        // sinks are shared, this also resets a reader that was opened through
                        // another container.
                        if (reader.isOpen()) {
                            _logger.logInfo("попытка подключения к уже подключенному устройству: " + dev.name);
                            _logger.logInfo("выполняем переинициализацию");
                            boolean closed = reader.close();
                            _logger.logInfo("устройство закрыто: " + (closed ? "успешно" : "ошибка"));
                        }

                        devOpened = reader.open();

                        // The keyboard type has no field. Its input reaches the host only through
                        // keyboardReaderCallback.
                        switch (type) {
                            case DEV_NFC:
                                nfcReader = (CommandSink) reader;

                                break;
                            case DEV_SCANNER:
                                barcodeReader = (CommandSink) reader;
                                // The cached symbology is sent again after each open. The trigger
                                // mode is not resent here.
                                if (!SymbologySet.isEmpty()) {
                                    BarcodeReaderSettings settings = new BarcodeReaderSettings(BarcodeReaderParams.SYMBOLOGY,
                                            new Value(SymbologySet, Value.typeOf.TYPE_STRING));
                                    barcodeReader.execute(settings);
                                }
                                break;
                            case DEV_RFID:
                                _logger.logInfo("lastDevAddress is " + lastDevAddress.name());
                                rfidReader = (CommandSink) reader;
                                // Now that rfidReader is set, each setter sends its cached value
                                // to the reader as a command.
                                SetRFIDTagSearchMode(nSingleTagSearchMode);
                                SetRFIDPowerLevel(nRFIDPowerLevel);
                                SetRFIDFreqRange(nFreqRange);
                                SetRFIDWorkTimeout(nWorkTimeout);
                                break;
                            default:
                                break;
                        }

                        if (devOpened) {
                            _logger.logInfo("устройство " + dev.name + " открыто: " + "успешно");
                        } else {
                            _logger.logError("не удалось открыть устройство " + dev.name);
                        }
                    } else {
                        SetAlertJni("неизвестное устройство " + dev.name);
                    }
                }
            } else {
                SetAlertJni("неизвестный адрес " + mDeviceName + " устройства");
            }
            // A heartbeat start failure is logged and does not make OpenDevice fail.
            try {
                _logger.logInfo("try start heartbeat service");
                heartbeatService.getInstance(m_Activity).start();
            } catch (Exception e) {
                _logger.logErrorWithCause("startService heartbeat", e);
            }
        } catch (Exception e) {
            _logger.logErrorWithCause("OpenDevice Exception " + e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * Closes every open reader in every container and then unregisters the shared receiver. It
     * returns true in all paths.
     */
    public boolean CloseAllDevices() {
        boolean closed;
        _logger.logInfo("CloseAllDevices");
        try {
            Reader2 reader;
            Set<Map.Entry<dev_addr, DeviceContainer>> entrySet = dev_addr_map.entrySet();

            // Shared sinks are visited once per container that holds them. The isOpen check turns
            // the later visits into no-ops.
            for (Map.Entry<dev_addr, DeviceContainer> devEntry : entrySet) {
                DeviceContainer container = devEntry.getValue();
                if (container != null) {
                    Set<Map.Entry<DeviceContainer.devType, Reader2>> propertyEntrySet = container.properties.entrySet();

                    for (Map.Entry<DeviceContainer.devType, Reader2> propEntry : propertyEntrySet) {
                        reader = propEntry.getValue();
                        if (reader.isOpen()) {
                            closed = reader.close();
                            _logger.logInfo("устройство " + container.name + " закрыто: " + (closed ? "успешно" : "ошибка"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            _logger.logErrorWithCause("CloseDevice Exception " + e.getMessage(), e);
            return true;
        }

        // unregisterReceiver throws if the receiver was never registered or was already removed.
        // That exception is deliberately swallowed.
        try {
            m_Activity.unregisterReceiver(shared_receiver);
        } catch (Exception ignore) {
        }

        return true;
    }

    /**
     * DevId is an enum ordinal as text, for example "3" for the rfid container. An empty or null
     * id falls back to the selected container.
     */
    public boolean CloseDevice(String DevId) {

        _logger.logInfo("CloseDevice");
        try {

            // The heartbeat service is stopped first, whatever the outcome of the closing below.
            try {
                heartbeatService.getInstance(m_Activity).stop();
            } catch (Exception e) {
                _logger.logErrorWithCause("stopService heartbeat", e);
            }

            DeviceContainer dev = null;

            if (!TextUtils.isEmpty(DevId)) {
                // A non-numeric id throws here and the method returns false through the outer
                // catch. An unknown ordinal maps to DEV_UNKNOWN, finds no container, and takes the
                // alert branch.
                int idDev = Integer.parseInt(DevId);
                dev_addr addr = getDevAddressByIndex(idDev);
                dev = dev_addr_map.get(addr);
            } else {
                _logger.logInfo("IDУстройства is null or empty, using last known devId");
                dev = dev_addr_map.get(lastDevAddress);
            }

            if (dev != null) {
                // mDeviceName follows the closed container, but lastDevAddress is left unchanged.
                mDeviceName = dev.name;

                _logger.logInfo("try closeDevice with address: " + mDeviceName);
                Set<Map.Entry<DeviceContainer.devType, Reader2>> entrySet = dev.properties.entrySet();
                for (Map.Entry<DeviceContainer.devType, Reader2> propEntry : entrySet) {
                    Reader2 reader = propEntry.getValue();
                    if (!reader.isOpen()) {
                        _logger.logInfo("попытка закрытия не открытого устройства: " + mDeviceName);
                        _logger.logInfo("игнорируем вызов");
                        continue;
                    }
                    boolean closed = reader.close();
                    _logger.logInfo("устройство " + mDeviceName + " закрыто: " + (closed ? "успешно" : "ошибка"));
                }
            } else {
                SetAlertJni("значение параметра: IDУстройства пустое!");
                return false;
            }
        } catch (Exception e) {
            _logger.logErrorWithCause("CloseDevice Exception " + e.getMessage(), e);
            return false;
        }

        try {
            m_Activity.unregisterReceiver(shared_receiver);
        } catch (Exception ignore) {
        }

        return true;
    }

    /**
     * Reflects the last CheckLic result, which is false until a license reply has been processed.
     */
    public boolean isLicensed() {

        return General.ready;
    }

    /**
     * Posts run to the UI thread, which loads the native library.
     */
    public void show() {
        _logger.logInfo("заголовок активного окна: " + m_Activity.getTitle().toString());
        m_Activity.runOnUiThread(this);

    }

    /**
     * With a debug panel, the alert is shown there as a message of kind 1 and native code is not
     * called. Without a panel, it needs a native handle, and a null text is sent as "".
     */
    private void SetAlertJni(String alertTxt) {

        if (debugCallBack != null) {
            DebugPanelCallback debugPanel = (DebugPanelCallback) debugCallBack;
            debugPanel.testActivity.runOnUiThread(new MessageRunnable(debugPanel.hostActivity, alertTxt, 1));
        } else {
            if (m_CallObject == 0) {
                _logger.logInfo("callback is null");
                return;
            }

            if (alertTxt == null)
                alertTxt = "";

            _logger.logError(alertTxt);
            SendAlert(m_CallObject, alertTxt);
        }
    }

    /**
     * Loads the native library by SHARED_LIB_NAME. Failures are logged and, with a debug panel,
     * shown there.
     */
    @Override
    public void run() {

        try {
            System.loadLibrary(SHARED_LIB_NAME);

            _logger.logInfo("библиотека " + SHARED_LIB_NAME + " загружена");
        } catch (Exception e) {
            String errText = e.getMessage() != null ? e.getMessage() : "";


            if (debugCallBack != null) {
                DebugPanelCallback debugPanel = (DebugPanelCallback) debugCallBack;
                debugPanel.testActivity.runOnUiThread(new MessageRunnable(debugPanel.hostActivity, errText, 1));
            }


            _logger.logInfo(SHARED_LIB_NAME + " загрузка не выполнена");
            _logger.logErrorWithCause(errText, e);
        }
    }

    /**
     * Builds bare Item elements without an enclosing element, in map order: <Item
     * Value="0">scanner</Item><Item Value="1">keyboard</Item> and so on up to Value 6 for "nfc +
     * keyboard".
     */
    public String GetDevicesChoiceList() {

        _logger.logInfo("GetDevicesChoiseList");
        String devChoice = "";
        Set<Map.Entry<dev_addr, DeviceContainer>> entrySet = dev_addr_map.entrySet();
        for (Map.Entry<dev_addr, DeviceContainer> entry : entrySet) {
            dev_addr addr = entry.getKey();
            DeviceContainer device = entry.getValue();
            devChoice += "<Item Value=\"" + addr.ordinal() + "\">" + device.name + "</Item>";
        }
        _logger.logInfo(devChoice);
        return devChoice;
    }

    /**
     * One Item per symbology, using its code as Value. An empty label falls back to the enum
     * class's simple name.
     */
    public String GetSymbologyChoiceList() {

        _logger.logInfo("GetSymbologyChoiceList");
        String symbologyChoice = "";

        BarcodeReaderSettings.symbology[] symbologyArray = BarcodeReaderSettings.symbology.values();
        for (BarcodeReaderSettings.symbology symb: symbologyArray) {
            String value = symb.label;
            if (TextUtils.isEmpty(value))
                value = BarcodeReaderSettings.symbology.class.getSimpleName();
            symbologyChoice += "<Item Value=\"" + symb.code + "\">" + value + "</Item>";
        }

        _logger.logInfo(symbologyChoice);
        return symbologyChoice;
    }

    /**
     * Takes effect on the next scan result and is not sent to the reader.
     */
    public boolean SetBarcodeTypeTransfer(boolean enable) {
        bTransferBarcodeType = enable;
        return true;
    }

    /**
     * Reports the version string, whether a logger exists, and the absolute log file path, or ""
     * when there is no log file, as XML.
     */
    public String GetDeviceDescription() {
        String description = "";
        _logger.logInfo("GetDeviceDescription");
        try {
            String logFilePath = "";
            File logFile = _logger.getLogFile(m_Activity);
            if (logFile != null)
                logFilePath = logFile.getAbsolutePath();
            description = new Description(this.getVersion(), _logger != null, logFilePath)
                    .toXml();

            _logger.logInfo("description:\n:" + description);
        } catch (Exception e) {
            _logger.logErrorWithCause("GetParameters", e);
        }
        _logger.logInfo("GetParameters: " + description);
        return description;
    }

    /**
     * Blocks the caller until the scanner answers or five seconds pass, then returns the settings
     * XML. If the wait is interrupted, the result stays "".
     */
    public String GetParameters(int langID) {
        final Timer timer = new Timer();
        final AtomicReference<String> result = new AtomicReference<>("");
        // Called either by the barcode callback with the reader's answer or by the timeout task
        // with "". Either way it builds the XML, cancels the timer and wakes the waiting caller.
        SymbologyCallback callback = new SymbologyCallback() {
            @Override
            public final void onSymbologiesReceived(String symbologies) {
                _logger.logInfo("got active symbologies: " + symbologies);
                result.set(SerializeParameters(langID, symbologies));
                timer.cancel();
                synchronized (lock) {
                    lock.notify();
                }
            }

            @Override
            public void sendErrorMessage(String message) {
                _logger.logError(message);
            }
        };
        try {
            // The lock is held while the worker starts, and wait releases it. The worker's notify
            // therefore cannot run before this thread is waiting.
            synchronized (lock) {
                (new Thread(() -> runSymbologyTimeout(timer, callback))).start();
                lock.wait();
            }

        } catch (Exception e) {
            SetError(e.getMessage());
        }

        return result.get();
    }

    /**
     * The value is sent straight to the scanner sink and not cached. A later OpenDevice does not
     * restore it.
     */
    public boolean SetAlternativeScanControl(boolean AlternativeScanControl) {
        BarcodeReaderSettings settings = new BarcodeReaderSettings(BarcodeReaderParams.ALTERNATIVE_SCAN_CONTROL,
                new Value(AlternativeScanControl, Value.typeOf.TYPE_BOOL));
        barcodeReader.execute(settings);
        return true;
    }

    /**
     * Used for barcodes that arrive after this call. An empty delimiter joins code and barcode
     * directly.
     */
    public boolean SetBarcodeTypeDelim(String BarcodeTypeDelim) {
        _logger.logInfo("delim: " + BarcodeTypeDelim);
        this.delim = BarcodeTypeDelim;
        return true;
    }

    public int GetApiVersion() {
        return api_ver;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public ScancodeBarcodeScannerCPT setDebugCallback(DebugCallback debugCallback) {
        this.debugCallBack = debugCallback;
        return this;
    }

    /**
     * Valid indices run from 1 to the last ordinal. 0, negative values and values past the end all
     * select TRG_LEVEL_MODE.
     */
    public boolean ScanMode(int trgID) {
        TRIGGER_MODE mode = TRIGGER_MODE.TRG_LEVEL_MODE;
        if (trgID > 0 && trgID < TRIGGER_MODE.values().length) {
            mode = TRIGGER_MODE.values()[trgID];
        }
        return ScanMode(mode);
    }

    /**
     * Sends the mode as its ordinal to an open scanner, but records it as lastTrgMode even when no
     * scanner is open.
     */
    public boolean ScanMode(TRIGGER_MODE mode) {
        CommandSink<BarcodeReaderSettings> sink = barcodeReader;
        if (sink != null) {
            BarcodeReaderSettings settings = new BarcodeReaderSettings(BarcodeReaderParams.TRG_MODE,
                    new Value(mode.ordinal(), Value.typeOf.TYPE_INTEGER));
            sink.execute(settings);
        }
        lastTrgMode = mode;
        _logger.logInfo("set last trigger mode to: " + lastTrgMode.label);
        return true;
    }

    /**
     * Refreshes the pistol binding from a settings file that another app writes on request, then
     * returns the numeric key code bound to btnId, or 0 when there is no binding.
     */
    public int getBtnKeyCode(int btnId) throws IOException, ExecutionException, InterruptedException {

        BtnAssignment assignment = new BtnAssignment(m_Activity);
        BtnAssignment.KeySetsAssignment keySets = assignment.keySets;
        String json;
        synchronized (assignment) {
            json = "";
            // Deleting the stale file first lets FileWaiter detect the freshly written one instead
            // of returning old content.
            File file = new File(assignment.settingsPath + "ButtonAssignment.json");
            if (file.exists()) {
                file.delete();
            }
            assignment.context.sendBroadcast(new Intent("sw.programme.adcclient.GetSettingButtonAssignment"));
            // wait until the settings file is written by the receiving side
            ExecutorService executor = Executors.newFixedThreadPool(1);
            Future<File> future = executor.submit(new FileWaiter(assignment, file));
            // Polls every two seconds, so the delay after the file appears can be up to two extra
            // seconds. future.get then returns at once, or rethrows the waiter's failure as
            // ExecutionException.
            while (!future.isDone()) {
                SystemClock.sleep(2000L);
            }
            executor.shutdown();
            File settingsFile = future.get();
            if (settingsFile != null) {
                StringBuffer buffer = new StringBuffer();
                // Reads the file in 16384-character chunks until read returns zero or less.
                try (Reader reader = new FileReader(settingsFile)) {
                    char[] chunk = new char[16384];
                    while (true) {
                        int read = reader.read(chunk);
                        if (read <= 0) {
                            break;
                        }
                        buffer.append(chunk, 0, read);
                    }
                }
                json = buffer.toString();
            }
        }
        try (JsonReader jsonReader = new JsonReader(new StringReader(json))) {
            BtnAssignment.KeySetsAssignment.KeySettings pistol =
                    keySets.bindings.get(BtnAssignment.KeySetsAssignment.keys.PISTOL_KEY);
            // Parsing happens only when a PISTOL_KEY binding exists. If the file was not produced,
            // json is "".
            if (pistol != null) {
                while (true) {
                    JsonToken token = jsonReader.peek();
                    if (token == JsonToken.END_DOCUMENT) {
                        break;
                    }
                    switch (token) {
                        case BEGIN_ARRAY:
                            jsonReader.beginArray();
                            continue;
                        case END_ARRAY:
                            jsonReader.endArray();
                            continue;
                        case BEGIN_OBJECT: {
                            jsonReader.beginObject();
                            String keyName = "";
                            String keyCode = "";
                            boolean enabled = false;
                            while (jsonReader.hasNext()) {
                                // Field names are matched case-insensitively, so "KeyCode" and
                                // "keycode" are both read. Wakeup values are read and discarded.
                                switch (jsonReader.nextName().toLowerCase()) {
                                    case "enabled":
                                        enabled = jsonReader.nextBoolean();
                                        break;
                                    case "keycode":
                                        keyCode = jsonReader.nextString();
                                        break;
                                    case "keyname":
                                        keyName = jsonReader.nextString();
                                        break;
                                    case "wakeup":
                                        jsonReader.nextString();
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Only the object whose KeyName is exactly "Pistol Function" updates
                            // the pistol binding. Its code is stored as text.
                            if (keyName.equals("Pistol Function")) {
                                pistol.enabled = enabled;
                                pistol.code = keyCode;
                                pistol.label = keyName;
                            }
                            continue;
                        }
                        case END_OBJECT:
                            jsonReader.endObject();
                            continue;
                        default:
                            continue;
                    }
                }
            }
        }
        // The code text must be numeric for parseInt.
        BtnAssignment.KeySetsAssignment.keys key = keySets.findKey(btnId);
        BtnAssignment.KeySetsAssignment.KeySettings keySettings =
                keySets.bindings.get(key);
        return keySettings != null ? Integer.parseInt(keySettings.code) : 0;
    }

    /**
     * Writes a one-entry button assignment file to external storage and broadcasts a request for
     * another app to apply it.
     */
    public void setBtnKeyCode(int btnId, String keyCode) throws IOException {

        Map<BtnAssignment.KeySetsAssignment.keys, BtnAssignment.KeySetsAssignment.KeySettings> assignmentMap;
        assignmentMap = new HashMap<>();
        // The map holds only PISTOL_KEY, so keyCode is applied only when btnId equals that key's
        // ordinal. For any other id the file is still written, with the pistol entry's default
        // settings.
        assignmentMap.put(BtnAssignment.KeySetsAssignment.keys.PISTOL_KEY, new BtnAssignment.KeySetsAssignment.KeySettings());
        BtnAssignment.KeySetsAssignment.keys btnKey = BtnAssignment.KeySetsAssignment.keys.UNKNOWN;

        for (BtnAssignment.KeySetsAssignment.keys key : BtnAssignment.KeySetsAssignment.keys.values()) {
            if (key.ordinal() == btnId) {
                btnKey = key;
                break;
            }
        }
        BtnAssignment.KeySetsAssignment.KeySettings settings = assignmentMap.get(btnKey);
        if (settings != null)
        settings.code = keyCode;

        Context context = m_Activity;
        // The directory is the external storage root plus /ADC/Settings/ when storage is mounted,
        // and the bare /ADC/Settings/ otherwise.
        String settingsDir = (Environment.getExternalStorageState().toLowerCase().equals(Environment.MEDIA_MOUNTED)
                ? Environment.getExternalStorageDirectory().getAbsolutePath() : "") + "/ADC/Settings/";
        File file = new File(settingsDir + "ButtonAssignment.json");
        StringWriter stringWriter = new StringWriter();
        // Produces a JSON array of objects with Enabled, KeyCode, KeyName and a constant Wakeup of
        // "0", the same field names that getBtnKeyCode reads back.
        try (JsonWriter jsonWriter = new JsonWriter(stringWriter)) {
            jsonWriter.beginArray();
            for (Map.Entry<BtnAssignment.KeySetsAssignment.keys, BtnAssignment.KeySetsAssignment.KeySettings> entry
                    : assignmentMap.entrySet()) {
                jsonWriter.beginObject();
                jsonWriter.name("Enabled").value(entry.getValue().enabled);
                jsonWriter.name("KeyCode").value(entry.getValue().code);
                jsonWriter.name("KeyName").value(entry.getValue().label);
                jsonWriter.name("Wakeup").value("0");
                jsonWriter.endObject();
            }
            jsonWriter.endArray();
        }
        String json = stringWriter.toString();
        try (Writer fileWriter = new FileWriter(file)) {
            fileWriter.write(json);
        }
        context.sendBroadcast(new Intent("sw.programme.adcclient.SetSettingButtonAssignment"));

    }

    /**
     * Returns the serial delivered to the constructor's one-shot receiver. It is null until that
     * reply arrives.
     */
    public String getSerial() {
        return General.getInstance().lastMessage;
    }

    public void setBtnAction(int position, int value, String extra) {

    }

    /**
     * Caches the mode for replay by OpenDevice. It returns true only when a command was actually
     * sent to an open RFID sink.
     */
    public boolean SetRFIDTagSearchMode(int searchMode) {
        nSingleTagSearchMode = searchMode;
        CommandSink<RfidReaderCommand> sink = rfidReader;
        if (sink != null) {
            RfidReaderCommand rfidReaderCommand = new RfidReaderCommand(RfidReaderParams.SEARCH_MODE,
                    new Value(searchMode, Value.typeOf.TYPE_INTEGER));
            sink.execute(rfidReaderCommand);
            return true;
        }
        return false;
    }

    /**
     * Sends an empty query command. The level comes back asynchronously as a MODE_SETS RFID event,
     * where a positive value is sent as its decimal text.
     */
    public boolean GetRFIDPowerLevel() {
        CommandSink<RfidReaderCommand> sink = rfidReader;
        if (sink != null) {
            RfidReaderCommand rfidReaderCommand = new RfidReaderCommand();
            sink.query(rfidReaderCommand);
            return true;
        }
        return false;
    }


    /**
     * The initial cached value of -1 is still sent on the first OpenDevice unless this was called
     * before.
     */
    public boolean SetRFIDPowerLevel(int powerLevel) {
        nRFIDPowerLevel = powerLevel;
        CommandSink<RfidReaderCommand> sink = rfidReader;
        if (sink != null) {
            RfidReaderCommand rfidReaderCommand = new RfidReaderCommand(RfidReaderParams.POWER_LEVEL,
                    new Value(powerLevel, Value.typeOf.TYPE_INTEGER));
            sink.execute(rfidReaderCommand);
            return true;
        }
        return false;
    }

    /**
     * Same caching rule as the other RFID setters. The return value says whether the command
     * reached an open sink.
     */
    public boolean SetRFIDWorkTimeout(int workTimeout) {
        _logger.logInfo("SetWorkTimeout with: " + workTimeout);
        nWorkTimeout = workTimeout;
        CommandSink<RfidReaderCommand> sink = rfidReader;
        boolean b = false;
        if (sink != null) {
            RfidReaderCommand rfidReaderCommand = new RfidReaderCommand(RfidReaderParams.WORK_TIMEOUT,
                    new Value(workTimeout, Value.typeOf.TYPE_INTEGER));
            sink.execute(rfidReaderCommand);
            b = true;
        }
        _logger.logInfo("SetRFIDWorkTimeout return: " + b);
        return b;
    }

    /**
     * Caches the range for OpenDevice replay and sends it if a sink is open. The initial cached
     * value is 3.
     */
    public boolean SetRFIDFreqRange(int freqRange) {
        _logger.logInfo("SetRFIDFreqRange with: " + freqRange);
        nFreqRange = freqRange;
        CommandSink<RfidReaderCommand> sink = rfidReader;
        boolean b = false;
        if (sink != null) {
            RfidReaderCommand rfidReaderCommand = new RfidReaderCommand(RfidReaderParams.FREQ_RANGE,
                    new Value(freqRange, Value.typeOf.TYPE_INTEGER));
            sink.execute(rfidReaderCommand);
            b = true;
        }

        return b;
    }

    /**
     * Packs the tag identifiers, data, memory bank, offset and timeout into TagParams for a WRITE
     * command. idDevice is only logged. The outcome arrives later as a "success" or "fail" RFID
     * event.
     */
    public boolean RfidSetDataTag(String idDevice, String TID, String EPC, String userData, int memBank, int offset, int nTimeOut) {
        _logger.logInfo("RfidSetDataTag(Java): "
                + "\nidDevice : " + idDevice
                + "\nEPC: " + EPC
                + "\nTID: " + TID
                + "\ndata: " + userData
                + "\nmemBank: " + memBank
                + "\nnTimeOut: " + nTimeOut
                + "\noffset: " + offset);

        CommandSink<RfidReaderCommand> sink = rfidReader;
        boolean b = false;
        if (sink != null) {
            TagParams tagParams = new TagParams();
            tagParams.userData = userData;
            tagParams.tid = TID;
            tagParams.epc = EPC;
            tagParams.memBank = memBank;
            tagParams.nTimeout = nTimeOut;
            tagParams.offset = offset;
            RfidReaderCommand rfidReaderCommand = new RfidReaderCommand(RfidReaderParams.WRITE, tagParams);
            sink.execute(rfidReaderCommand);
            b = true;
        }
        return b;
    }

    /**
     * idDevice is parsed by CloseDevice as a container ordinal, so it must be "3" to name the RFID
     * container, or empty to close the selected one.
     */
    public boolean CloseSessionRFID(String idDevice) {
        return CloseDevice(idDevice);
    }

    /**
     * nBank is stored as the offset and nSize as the length of the read. The data arrives
     * asynchronously through rfidReaderCallback.
     */
    public boolean RfidGetDataTag(String idDevice, String EPC, int nBank, int nSize) {
        _logger.logInfo("RfidGetDataTag start: " + EPC + "\toffset: " + nBank + "\tlength: " + nSize);

        CommandSink<RfidReaderCommand> sink = rfidReader;
        boolean b = false;
        if (sink != null) {
            TagParams params = new TagParams();
            params.epc = EPC;
            params.length = nSize;
            params.offset = nBank;
            _logger.logInfo(params.toString());
            RfidReaderCommand rfidReaderCommand = new RfidReaderCommand(RfidReaderParams.READ, params);
            sink.execute(rfidReaderCommand);
            b = true;
        }
        return b;
    }

    /**
     * Only EPC is sent, as the GET_ALL_FOUNDED value. idDevice and userData are not used.
     */
    public boolean RfidGetDataTags(String idDevice, String EPC, String userData) {
        _logger.logInfo("RfidGetDataTags start");

        CommandSink<RfidReaderCommand> sink = rfidReader;
        boolean b = false;
        if (sink != null) {
            RfidReaderCommand rfidReaderCommand = new RfidReaderCommand(RfidReaderParams.GET_ALL_FOUNDED,
                    new Value(EPC, Value.typeOf.TYPE_STRING));
            sink.execute(rfidReaderCommand);
            b = true;
        }
        return b;
    }

    /**
     * Selects the RFID container by ordinal and opens it. idDevice does not affect which container
     * is used.
     */
    public boolean OpenSessionRFID(String idDevice) {
        SetDeviceAddress(String.valueOf(dev_addr.DEV_RFID.ordinal()));
        return OpenDevice();
    }

    /**
     * Accepts an enum ordinal as text and selects that container without opening it. "3" selects
     * rfid. Unparseable text returns false, and an ordinal with no container leaves the selection
     * unchanged and returns false.
     */
    public boolean SetDeviceAddress(String address) {
        boolean b = false;
        int devAddrIndex = 0;
        try {
            devAddrIndex = Integer.parseInt(address);
            _logger.logInfo("SetDeviceAddress incoming with index " + devAddrIndex);
        } catch (Exception e) {
            _logger.logErrorWithCause("неизвестный индекс адреса устройства", e);
            return false;

        }
        Set<dev_addr> devAddrs = dev_addr_map.keySet();
        for (dev_addr addr : devAddrs) {
            if (addr.ordinal() == devAddrIndex) {
                DeviceContainer dev = dev_addr_map.get(addr);
                if (dev != null) {
                    mDeviceName = dev.name;
                    lastDevAddress = addr;
                    b = true;
                }
            }
        }
        _logger.logInfo("SetDeviceAddress: " + mDeviceName);
        return b;
    }

    /**
     * Returns the key whose ordinal matches, or DEV_UNKNOWN when no container has that ordinal.
     */
    public dev_addr getDevAddressByIndex(int index) {
        dev_addr devAddr = dev_addr.DEV_UNKNOWN;
        for (dev_addr addr : dev_addr_map.keySet()) {
            if (addr.ordinal() == index) {
                devAddr = addr;
                break;
            }
        }
        return devAddr;
    }

    public DeviceContainer getDevByAddress(dev_addr addr) {

        return dev_addr_map.get(addr);
    }

    /**
     * Name-based lookup. An unknown name yields null, and any exception is logged and also yields
     * null.
     */
    public DeviceContainer getDeviceByName(String devName) {
        DeviceContainer dev = null;

        try {
            dev = getDevByAddress(getDevAddress(devName));
        } catch (Exception e) {
            _logger.logErrorWithCause(e.getMessage() != null ? e.getMessage() : "", e);
        }

        return dev;
    }

    public boolean TestDevice() {

        // The && short-circuits, so a failed open skips the close. The close uses the selected
        // container's ordinal.
        boolean testDevice = OpenDevice() && CloseDevice(String.valueOf(lastDevAddress.ordinal()));
        _logger.logInfo("Тест устройства: " + (testDevice ? "выполнен успешно" : "не пройден"));
        return testDevice;
    }

    /**
     * Sends a soft trigger command to an open scanner. It returns true even when no scanner is
     * open.
     */
    public boolean SoftTrigger() {
        CommandSink<BarcodeReaderSettings> sink = barcodeReader;
        if (sink != null) {
            BarcodeReaderSettings settings = new BarcodeReaderSettings(BarcodeReaderParams.SOFT_TRIGGER);
            sink.execute(settings);
        }
        return true;
    }

    /**
     * Caches the symbology so OpenDevice can replay it, and sends it at once if the scanner is
     * open.
     */
    public boolean SetSymbology(String Symbology) {
        _logger.logInfo("SetSymbology: " + Symbology);
        this.SymbologySet = Symbology;
        CommandSink<BarcodeReaderSettings> sink = barcodeReader;
        if (sink != null) {
            BarcodeReaderSettings settings = new BarcodeReaderSettings(BarcodeReaderParams.SYMBOLOGY,
                    new Value(Symbology, Value.typeOf.TYPE_STRING));
            sink.execute(settings);
        } else {
            _logger.logError("barcode reader is null");
        }
        return true;
    }

    public boolean GetSymbology() {
        return GetSymbology(null);
    }

    /**
     * Queries the scanner for its symbologies. The answer arrives in the barcode callback's
     * onSettings, which forwards it to serviceCallback.
     */
    public boolean GetSymbology(SymbologyCallback callback) {
        _logger.logInfo("GetSymbology");
        if (callback != null) {
            serviceCallback = callback;
        }
        CommandSink<BarcodeReaderSettings> sink = barcodeReader;
        boolean b = false;
        if (sink != null) {
            BarcodeReaderSettings settings = new BarcodeReaderSettings(BarcodeReaderParams.SYMBOLOGY);
            sink.query(settings);
            b = true;

        } else {
            _logger.logError("barcode reader is null");
            // Here serviceCallback equals callback, so the error reaches the caller that asked.
            // With no callback, the error is only logged.
            if (callback != null)
                serviceCallback.sendErrorMessage("barcode reader is null");
        }

        return b;
    }

    public String GetDeviceAddress() {

        return mDeviceName;
    }

    public String GetLastError() {

        return mErrorStr;
    }

    /**
     * Queues the connection and returns the client's answer. The connection result itself arrives
     * later through onFtpResult.
     */
    public boolean FtpConnect(String host, String user, String password, int port, String charset) {
        _logger.logInfo("server:" + host + " port:" + String.valueOf(port) + " charset:" + charset);
        boolean b = false;
        if (ftp_client != null) {
            b = ftp_client.queueConnect(host, user, password, port, charset);
        } else {
            _logger.logInfo("ftp_client is null");
        }
        return b;
    }

    /**
     * Same value as getSerial.
     */
    public String GetDeviceId() {
        return General.getInstance().lastMessage;
    }

    /**
     * Matches the version written to the log by the constructor.
     */
    public String getVersion() {
        return "1.2.1.1";
    }

    /**
     * Returns true as soon as connect is called on an existing client. The outcome arrives through
     * onFtpResult.
     */
    public boolean FtpConnectOld(String host, int port, String charset) {
        _logger.logInfo("server:" + host + " port:" + String.valueOf(port) + " charset:" + charset);
        boolean b = false;
        if (ftp_client != null) {
            ftp_client.connect(host, port, charset);
            b = true;
        } else {
            _logger.logInfo("ftp_client is null");
        }
        return b;
    }

    /**
     * Lists the default directory "". The names come back through onFtpResult joined with "|".
     */
    public boolean FtpListItems() {
        ftp_client.logger.logInfo("ftp try list items");
        ftp_client.execute(ftp_client.new ListItemsCommand(""));
        return true;
    }

    /**
     * A null directory is treated as "".
     */
    public boolean FtpListItems(String dir) {
        String _dir = dir;
        if (_dir == null)
            _dir = "";
        ftp_client.logger.logInfo("ftp try list items");
        ftp_client.execute(ftp_client.new ListItemsCommand(_dir));
        return true;
    }

    /**
     * Returns false only when no client exists. Otherwise the disconnect outcome arrives as an
     * "ftp disconnected" event or as an error event.
     */
    public boolean FtpDisConnect() {
        boolean b = false;
        if (ftp_client != null) {
            ftp_client.logger.logInfo("ftp disconnect");
            ftp_client.execute(ftp_client.new DisconnectCommand());
            b = true;
        }
        return b;
    }

    public boolean FtpLogin(String user, String password) {
        boolean b = false;
        if (ftp_client != null) {
            ftp_client.login(user, password);
            b = true;
        }
        return b;
    }

    /**
     * Logs in with an empty password.
     */
    public boolean FtpLogin(String user) {
        boolean b = false;
        if (ftp_client != null) {
            ftp_client.login(user, "");
            b = true;
        }
        return b;
    }

    /**
     * Queues the logout and returns true. Success is reported as "ftp logged out".
     */
    public boolean FtpLogout() {
        ftp_client.execute(ftp_client.new LogoutCommand());
        return true;
    }

    /**
     * Returns true at once. Transfer progress and result arrive through onFtpResult.
     */
    public boolean FtpGetFile(String server_file, String dest_file, boolean overwrite) {
        ftp_client.getFile(server_file, dest_file, overwrite);
        return true;
    }

    public boolean FtpSendFile(String file_name) {
        FtpSendFile(file_name, false);
        return true;
    }

    /**
     * Passes "" as the server file name to the client.
     */
    public boolean FtpSendFile(String file_name, boolean overwrite) {
        ftp_client.sendFile(file_name, "", overwrite);
        return true;
    }

    /**
     * A null server name is replaced by "".
     */
    public boolean FtpSendFile(String local_file, String server_file, boolean overwrite) {
        String _server_file = server_file;
        if (_server_file == null)
            _server_file = "";
        ftp_client.sendFile(local_file, _server_file, overwrite);
        return true;
    }

    /**
     * Same as the three-argument form with overwrite set to false.
     */
    public boolean FtpSendFile(String local_file, String dest_file) {
        String _dest_file = dest_file;
        if (_dest_file == null)
            _dest_file = "";

        FtpSendFile(local_file, _dest_file, false);
        return true;
    }

    /**
     * Queues deletion of the named remote item. The result arrives through onFtpResult.
     */
    public boolean FtpDeleteItem(String item) {
        ftp_client.logger.logInfo("ftp try to remove directory");
        ftp_client.execute(ftp_client.new DeleteItemCommand(item));
        return true;
    }

    public boolean FtpCreateDir(String remote_dir_name) {
        ftp_client.logger.logInfo("ftp try create directory");
        ftp_client.execute(ftp_client.new CreateDirCommand(remote_dir_name));
        return true;
    }

    /**
     * Creates a new monitor for the path and replaces the dirMon reference. A start failure sends
     * an error event directly without updating mErrorStr and returns false.
     */
    public boolean StartMonitorDirectory(String path) {
        boolean w = false;
        try {
            dirMon = new DirectoryMonitor(path, this);
            dirMon.startWatching();
            w = true;
        } catch (IOException e) {
            SendEventViaJni(e.getMessage(), ScancodeBarcodeScannerCPT.EventType.EVENT_ERROR);
        }

        return w;
    }

    /**
     * Stops the current monitor if any. It returns true either way.
     */
    public boolean StopMonitorDirectory() {
        if (dirMon != null) {
            dirMon.stopWatching();
        }
        return true;
    }

    /**
     * Joins the three parts with "|". Event type 2, file "a.txt" and message "ok" give
     * "2|a.txt|ok".
     */
    @Override
    public void DirectoryMonitorCallBack(int eventType, String eventData, String messageData) {
        String data = eventType + "|" + eventData + "|" + messageData;
        EventType type = EventType.EVENT_DIR_MONITOR;
        SendEventViaJni(data, type);
    }

    /**
     * Only logs the text.
     */
    public void TestData(String data) {
        _logger.logInfo(data);
    }

    /**
     * Closes all devices. Failures are logged rather than thrown.
     */
    public void destroy() {
        _logger.logInfo("Java destroy method");
        try {
            CloseAllDevices();
        } catch (Exception e) {
            _logger.logErrorWithCause("ScancodeBarcodeScannerCPT.destroy()", e);
        }
    }

    /**
     * Sets the client's timeout field directly, in whatever units ftpClientNew uses. It returns
     * false when no client exists.
     */
    public boolean FtpSetTimeout(int timeout) {
        _logger.logInfo("Set FTP timeout with: " + timeout);
        boolean b = false;
        if (ftp_client != null) {
            ftp_client.timeout = timeout;
            b = true;
        }
        _logger.logInfo("FtpSetTimeout return: " + b);
        return b;
    }

    /**
     * Valid values run from 1 to the last ordinal. 0, negative and out-of-range values select
     * MOBILE. The chosen environment's path names the file that license replies are written to.
     */
    public boolean setHostApp(int hostApp) {
        _logger.logInfo("set param: " + hostApp);
        General.getInstance().environment = hostApp < General.envType.values().length && hostApp > 0 ?
                General.envType.values()[hostApp] : General.envType.MOBILE;
        return true;
    }

    /**
     * Sends the fixed text "no data" rather than the contents of data.
     */
    public void onNFCReaded(NfcWrapper.NfcData data) {
        _logger.logInfo("got nfc data");
        SendEventViaJni("no data", EventType.EVENT_NFC);
    }

    private String serializeTagtoXml(NfcWrapper.NfcData data) {
        _logger.logInfo("try serialize nfc data");
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "nfc");
            // the tag body is never written; the caller always gets the error text
            throw null;
        } catch (Exception e) {
            // The error is also reported through SetError before its text is returned.
            String errText = e.toString() + " " + e.getMessage();
            SetError(e.getMessage(), e);
            return errText;
        }
    }

    /**
     * Called by NfcAdapter reader mode. It sends the tag's id bytes as hex text in an NFC event.
     */
    @Override
    public void onTagDiscovered(Tag tag) {
        _logger.logInfo("tag readed");
        SendEventViaJni(NfcWrapper.bytesToHex(tag.getId()), EventType.EVENT_NFC);
    }

    /**
     * Only intents with the action "ftpClient.RESPONSE" are handled. Others, and those without an
     * action extra, go through SetError.
     */
    @Override
    public void onFtpResult(Intent intent) {
        String defaultErrMsg = "error";
        EventType type = EventType.EVENT_ERROR;
        String data;
        if (intent.getAction() != null && intent.getAction().equals("ftpClient.RESPONSE")) {
            ftpClientNew.ACTION action = (ftpClientNew.ACTION) intent.getSerializableExtra("action");
            ftpClientNew.RESPONSE resp = (ftpClientNew.RESPONSE) intent.getSerializableExtra("result");
            if (action != null) {
                // Only FPT_OK counts as success. Any other response, or none, takes the failure
                // branch, where the event type stays EVENT_ERROR.
                if (resp != null && checkResponse(resp)) {
                    String extraData;
                    if (intent.hasExtra("answer")) {
                        extraData = intent.getStringExtra("answer");
                        _logger.logInfo("extra data: " + extraData);
                    } else {
                        extraData = "";
                    }
                    if (extraData == null)
                        extraData = "";
                    data = extraData;
                    _logger.logInfo("action: " + action.name() + " success");
                    type = EventType.EVENT_FTP;
                    // Connect, disconnect, login and logout replace the data with fixed texts.
                    // Other successful actions keep the answer extra as their payload.
                    switch (action) {
                        case ACT_CONNECT:
                            data = "ftp connected";
                            break;
                        case ACT_DISCONNECT:
                            data = "ftp disconnected";
                            break;
                        case ACT_LOGIN:
                            data = "ftp logged in";
                            break;
                        case ACT_LOGOUT:
                            data = "ftp logged out";
                            break;
                        // Progress gets its own event type only when a progress extra is present.
                        // Otherwise an FTP event carries the answer text.
                        case ACT_PROGRESS:
                            if (intent.hasExtra("progress")) {
                                data = intent.getStringExtra("progress");
                                type = EventType.EVENT_FTP_PROGRESS;
                            }
                            break;
                        // The answer extra holds a String array whose entries are joined with "|".
                        // Starting from empty data, {"a.txt","b.txt"} gives "a.txt|b.txt". A
                        // failure turns the event into an error event carrying the exception
                        // message, or "error".
                        case ACT_LIST_ITEMS:
                            if (intent.hasExtra("answer")) {
                                _logger.logInfo("has external data");
                                try {
                                    Bundle bundle = intent.getExtras();
                                    _logger.logInfo("try to get bundle");
                                    if (bundle != null) {
                                        String[] files = (String[]) bundle.getSerializable("answer");
                                        if (files != null) {
                                            for (String file : files) {
                                                data += data.isEmpty() ? "" : "|";
                                                data += file;
                                            }
                                        } else {
                                            _logger.logInfo("files is null");
                                            data = "";
                                        }
                                    } else {
                                        _logger.logInfo("bundle is null");
                                    }

                                } catch (Exception e) {
                                    String message = e.getMessage();
                                    data = message == null ? defaultErrMsg : (message.isEmpty() ? defaultErrMsg : message);
                                    type = EventType.EVENT_ERROR;
                                }
                            }
                    }
                    if (data == null)
                        data = "";
                    SendEventViaJni(data, type);
                } else {
                    _logger.logInfo("action: " + action.name() + " fail");
                    // The failure event carries the error extra, or "unknown error" when there is
                    // none.
                    data = intent.getStringExtra("error");
                    if (data == null)
                        data = "unknown error";
                    SendEventViaJni(data, type);
                }
            } else {
                // An unknown action goes through SetError, which updates GetLastError, instead of
                // sending a plain event.
                data = "unknown action";
                SetError(data);
            }

        } else {
            data = "unknown response, required: ftpClient.RESPONSE";
            SetError(data);
        }
    }

    private boolean checkResponse(ftpClientNew.RESPONSE response) {
        return response == ftpClientNew.RESPONSE.FPT_OK;
    }

    /**
     * Does nothing except log when no speech wrapper was created, and returns true in every case.
     */
    public boolean Speak(String text) {
        _logger.logInfo("try to say: " + text);
        if (speechWrapper != null)
            speechWrapper.speak(text);
        return true;
    }
}
