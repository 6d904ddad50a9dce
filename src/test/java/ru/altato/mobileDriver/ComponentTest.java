/*
 * Robolectric tests of the component as the platform drives it, with ServiceStandIn installed into
 * the application as the general service. Each test builds a fresh activity and a component with
 * call object 7, then checks three kinds of output: the service's recorded state, "[7] event ..."
 * lines read back through NativeLines, and the Logger's adapter lines. Device addresses pick which
 * reader a call reaches: 0 gives the scanner and 3 RFID, while 1 brings KeyBoard events and 2 NFC
 * events.
 */
package ru.altato.mobileDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowTextToSpeech;

import host.MifareCard;
import ru.altato.generalservice.ServiceStandIn;
import ru.altato.mobileDriver.utility.BtnAssignment;
import ru.altato.mobileDriver.utility.FileWaiter;
import ru.altato.mobileDriver.utility.TextSpeechWrapper;

/** The component as the platform drives it: a non-zero call object, the native stand-in's lines read back. */
@RunWith(RobolectricTestRunner.class)
public class ComponentTest {
    private ServiceStandIn service;
    private Activity activity;
    private ArrayAdapter<String> log;
    private ScancodeBarcodeScannerCPT component;

    @Before
    public void createComponent() throws Exception {
        NativeLines.capture();
        // External storage must read as mounted for the button assignment file written under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        service = ServiceStandIn.install(org.robolectric.RuntimeEnvironment.getApplication());
        // This is the serial that getSerial and GetDeviceId are expected to return.
        service.serial = "SN-0042";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        log = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        Logger.getInstance(activity).adapter = log;
        Logger.getInstance(activity).listener = null;
        System.loadLibrary("com_1c_ScancodeBarcodeScannerCPT");
        component = new ScancodeBarcodeScannerCPT(activity, 7L);
        Waits.idle(0);
    }

    @After
    public void closeAll() {
        // Both run after every test, whether or not it started a monitor or opened a device.
        component.StopMonitorDirectory();
        component.CloseAllDevices();
    }

    private static boolean shows(String text) throws InterruptedException {
        return NativeLines.shows(text);
    }

    // the platform calls from its own thread while the main looper runs
    private <T> T onPlatformThread(Callable<T> call) throws Exception {
        ExecutorService thread = Executors.newSingleThreadExecutor();
        Future<T> result = thread.submit(call);
        Waits.until(result::isDone, 10000);
        // Waits.until returns after at most 10 s; get() then gives the value or rethrows the
        // call's failure inside an ExecutionException.
        thread.shutdown();
        return result.get();
    }

    @Test
    public void devicesAreAddressedOpenedTestedAndClosed() throws Exception {
        String devices = component.GetDevicesChoiceList();
        // Splitting on "<Item " gives one piece more than there are items, hence the minus one for
        // seven devices.
        assertEquals(7, devices.split("<Item ").length - 1);
        assertTrue(devices.contains("<Item Value=\"3\">rfid</Item>"));

        assertTrue(component.SetDeviceAddress("3"));
        assertEquals("rfid", component.GetDeviceAddress());
        // A failed SetDeviceAddress, whether non-numeric or out of range like 42, leaves the
        // previous address in place.
        assertFalse(component.SetDeviceAddress("not a number"));
        assertEquals("rfid", component.GetDeviceAddress());
        assertTrue(component.SetDeviceAddress("0"));
        assertFalse(component.SetDeviceAddress("42"));
        assertEquals("scanner", component.GetDeviceAddress());

        assertTrue(component.OpenDevice());
        Waits.idle(0);
        assertTrue(service.scannerEnabled);
        // Closing another id still answers true but leaves the scanner enabled; the empty id
        // closes the current device.
        assertTrue(component.CloseDevice("1"));
        assertTrue(service.scannerEnabled);
        assertTrue(component.CloseDevice(""));
        Waits.idle(0);
        assertFalse(service.scannerEnabled);
        assertTrue(component.TestDevice());
        // An unknown id is refused and raised as an alert line.
        assertFalse(component.CloseDevice("9"));
        assertTrue(shows("[7] alert: значение параметра: IDУстройства пустое!"));

        component.OpenSessionRFID("3");
        // Read straight after OpenSessionRFID with no idle in between, the call fails with not
        // connected, seen both as the last error and as a DriverError event.
        component.RfidGetDataTag("3", "E200", 0, 4);
        assertEquals("not connected", component.GetLastError());
        assertTrue(shows("[7] event DriverError: not connected"));
        Waits.idle(0);
        // destroy turns RFID off in the service once the looper has run.
        component.destroy();
        Waits.idle(0);
        assertFalse(service.rfidEnabled);
    }

    @Test
    public void softTriggerSendsTheMaskedBarcodeWithItsTypeWhenAsked() throws Exception {
        component.SetDeviceAddress("0");
        component.OpenDevice();
        service.queueBarcode("4601234567893", 22);
        component.SoftTrigger();
        // The plain barcode never shows in any line: the event carries General.decodedTag instead.
        assertTrue(shows("[7] event Barcode: " + General.decodedTag));
        assertEquals(0, NativeLines.containing("4601234567893"));

        component.SetBarcodeTypeTransfer(true);
        component.SetBarcodeTypeDelim("|");
        service.queueBarcode("4601234567894", 22);
        component.SoftTrigger();
        // With type transfer on, the type 22 and the delimiter come before the value.
        assertTrue(shows("[7] event Barcode: 22|" + General.decodedTag));

        component.ScanMode(1);
        Waits.idle(0);
        assertEquals("1", service.scanMode);
        // Mode 7 is not passed on as is: the service gets "0".
        component.ScanMode(7);
        Waits.idle(0);
        assertEquals("0", service.scanMode);
        component.SetAlternativeScanControl(true);
        component.SetSymbology("EAN13");
        Waits.idle(0);
        assertEquals("true", service.alternativeScanControl);
        assertEquals("EAN13", service.symbology);
        assertTrue(component.GetSymbologyChoiceList().contains("<Item Value=\"22\">EAN13</Item>"));
    }

    @Test
    public void parametersWaitForTheSymbologyAndDescriptionNamesTheVersion() throws Exception {
        component.SetDeviceAddress("0");
        component.OpenDevice();
        component.SetSymbology("EAN13");
        // GetParameters runs on its own thread because it waits for values that arrive on the main
        // looper, such as the symbology set just before.
        String parameters = onPlatformThread(() -> component.GetParameters(1));
        assertTrue(parameters, parameters.contains("EAN13"));
        assertTrue(parameters.contains("scanner"));
        assertTrue(parameters.contains("continuous"));

        String description = component.GetDeviceDescription();
        assertTrue(description.contains("1.2.1.1"));
        assertTrue(description.contains("DriverDescription"));
        assertEquals(2, component.GetApiVersion());

        service.uninstall();
        long start = System.currentTimeMillis();
        // With the service gone, the wait runs out after no less than 5 s and the answer lacks the
        // symbology.
        parameters = onPlatformThread(() -> component.GetParameters(0));
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertFalse(parameters.contains("EAN13"));
    }

    @Test
    public void rfidAnswersArriveAsRfidEvents() throws Exception {
        service.putTag("E2000017221101441890AAAA", "TID-A", "USER-A");
        component.OpenSessionRFID("3");
        assertTrue(shows("[7] event RFID: success"));
        component.SetRFIDPowerLevel(25);
        component.SetRFIDTagSearchMode(0);
        component.SetRFIDFreqRange(1);
        component.SetRFIDWorkTimeout(100);
        component.GetRFIDPowerLevel();
        // The power level set above comes back as an RFID event.
        assertTrue(shows("[7] event RFID: 25"));

        service.trigger(true);
        assertTrue(shows("[7] event RFID: E2000017221101441890AAAA"));
        service.trigger(false);
        // Trigger release and a full pistol key press each end with a numbered RFID event, 1 and
        // 2.
        assertTrue(shows("[7] event RFID: 1"));
        service.pistolKey(KeyEvent.ACTION_DOWN);
        Waits.idle(0);
        service.pistolKey(KeyEvent.ACTION_UP);
        assertTrue(shows("[7] event RFID: 2"));

        component.RfidGetDataTag("3", "E2000017221101441890AAAA", 0, 4);
        // The tag read and the read of all tags each give one XML answer, counted one after the
        // other.
        assertTrue(Waits.until(() -> NativeLines.containing("[7] event RFID: <?xml") == 1, 3000));
        component.RfidGetDataTags("3", "", "");
        assertTrue(Waits.until(() -> NativeLines.containing("[7] event RFID: <?xml") == 2, 3000));
        // unlicensed: one of EPC, TID or user data of each tag is replaced
        assertEquals(2, NativeLines.containing(General.decodedTag));

        // the driver also hears its own write request (an early "success"), then the service's answer
        component.RfidSetDataTag("3", "TID-A", "E2000017221101441890AAAA", "NEW", 3, 0, 100);
        // Three successes in all: one from OpenSessionRFID and two from this write.
        assertTrue(Waits.until(() -> NativeLines.count("[7] event RFID: success") == 3, 3000));
        assertEquals("NEW", service.tags.get("E2000017221101441890AAAA")[1]);
        component.RfidSetDataTag("3", "TID-X", "E2000000000000000000XXXX", "NEW", 3, 0, 100);
        // A write to an unknown TID and EPC fails with a tag-not-found answer.
        assertTrue(shows("[7] event RFID: fail: tag not found"));
        assertTrue(component.CloseSessionRFID("3"));
    }

    @Test
    public void keyAndNfcTagArriveAsEvents() throws Exception {
        component.SetDeviceAddress("1");
        component.OpenDevice();
        Waits.idle(0);
        service.pressKey(KeyEvent.KEYCODE_A);
        // The event carries the key code, 29 for KEYCODE_A.
        assertTrue(shows("[7] event KeyBoard: " + KeyEvent.KEYCODE_A));

        ShadowNfcAdapter.setNfcHardwareExists(true);
        // Both the adapter hardware and the package manager feature are set before the NFC device
        // is opened.
        Shadows.shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        component.SetDeviceAddress("2");
        component.OpenDevice();
        Shadows.shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(new MifareCard(new byte[]{0x04, (byte) 0xA2, 0x3B, 0x11}).tag());
        // The uid bytes 04 A2 3B 11 come out as uppercase hex with no separators.
        assertTrue(shows("[7] event NFC: 04A23B11"));
    }

    @Test
    public void directoryMonitorNamesEachChangeUntilStopped() throws Exception {
        assertFalse(component.StartMonitorDirectory("/no/such/folder"));
        assertTrue(shows("[7] event DriverError: путь не существует"));

        File folder = Files.createTempDirectory("watched").toFile();
        assertTrue(component.StartMonitorDirectory(folder.getPath()));
        File file = new File(folder, "a.txt");
        Files.write(file.toPath(), "one".getBytes());
        // Each line is mask|name|text, with the masks of FileObserver: CREATE 256, MODIFY 2 and
        // DELETE 512.
        assertTrue(shows("[7] event DirectoryMonitor: 256|a.txt|создан"));
        Files.write(file.toPath(), "two".getBytes());
        assertTrue(shows("[7] event DirectoryMonitor: 2|a.txt|в файл записаны данные"));
        file.delete();
        assertTrue(shows("[7] event DirectoryMonitor: 512|a.txt|удален"));

        component.StopMonitorDirectory();
        Files.write(new File(folder, "b.txt").toPath(), "three".getBytes());
        // After stop, a new file draws no line within 1.5 s.
        Waits.idle(1500);
        assertEquals(0, NativeLines.containing("b.txt"));
    }

    @Test
    public void speakReachesTheEngineOnceReady() throws Exception {
        component.Speak("рано");
        Waits.idle(0);
        // Speak before the engine has reported ready only logs, once, that initialisation is not
        // done.
        assertEquals(1, Waits.count(log, "TextToSpeech инициализация не выполнена"));
        // the engine reports ready
        Shadows.shadowOf(TextSpeechWrapper.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        component.Speak("текст");
        assertEquals(Arrays.asList("текст"), Shadows.shadowOf(TextSpeechWrapper.tts).getSpokenTextList());
    }

    @Test
    public void buttonAssignmentIsWrittenAndReadBackThroughTheClient() throws Exception {
        component.setBtnKeyCode(1, "550");
        File settings = new File(Environment.getExternalStorageDirectory(), "ADC/Settings/ButtonAssignment.json");
        // The key code is stored as a JSON string under ADC/Settings in external storage.
        assertTrue(new String(Files.readAllBytes(settings.toPath())).contains("\"KeyCode\":\"550\""));
        Waits.idle(0);
        assertEquals(550, (int) onPlatformThread(() -> component.getBtnKeyCode(1)));
        // Reads go through the platform thread; button 0, never set here, reads as 0.
        assertEquals(0, (int) onPlatformThread(() -> component.getBtnKeyCode(0)));

        File missing = new File(settings.getParent(), "missing.json");
        assertNull(new FileWaiter(new BtnAssignment(activity), missing).call());
    }

    @Test
    public void serialComesFromTheServiceAndALicenceReplyIsCheckedAndRefused() throws Exception {
        assertEquals("SN-0042", component.getSerial());
        // Both serial calls return what the service answered.
        assertEquals("SN-0042", component.GetDeviceId());

        component.SetDeviceAddress("0");
        component.OpenDevice();
        // The licence reply is saved to the file at the environment's path, yet isLicensed stays
        // false.
        activity.sendBroadcast(new Intent("get_license").putExtra("extra_license", new byte[]{1, 2, 3, 4}));
        Waits.idle(0);
        assertTrue(activity.getFileStreamPath(General.getInstance().environment.path).exists());
        assertFalse(component.isLicensed());
    }

    @Test
    public void showLoadsTheLibraryOnTheUiThread() throws Exception {
        component.show();
        // show() loads the library on the UI thread, and the load is logged exactly once.
        assertTrue(Waits.until(() -> Waits.count(log, "библиотека com_1c_ScancodeBarcodeScannerCPT загружена") == 1, 2000));
    }
}
