package ru.altato.mobileDriver;

import android.app.Activity;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ru.altato.generalservice.ServiceStandIn;

/**
 * Example of the platform's part (mvn -B -Pstart test -Dstart=PlatformExample): loads the
 * component's native library (the stand-in) as the platform does, creates ScancodeBarcodeScannerCPT
 * with a non-zero call object and calls a few of its methods; the native stand-in prints each event.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformExample {

    @Test
    public void drive() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ServiceStandIn service = ServiceStandIn.install(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.loadLibrary("com_1c_ScancodeBarcodeScannerCPT");
        ScancodeBarcodeScannerCPT component = new ScancodeBarcodeScannerCPT(activity, 1L);

        System.out.println("GetDevicesChoiceList: " + component.GetDevicesChoiceList());
        component.SetDeviceAddress("0");
        component.OpenDevice();
        ShadowLooper.idleMainLooper();
        service.queueBarcode("4601234567893", 22);
        component.SoftTrigger();
        ShadowLooper.idleMainLooper();
        // GetParameters waits for the service's answer, which comes through the main looper
        Thread platform = new Thread(() -> System.out.println("GetParameters: " + component.GetParameters(1)));
        platform.start();
        while (platform.isAlive()) {
            ShadowLooper.idleMainLooper();
            platform.join(20);
        }
        System.out.println("GetDeviceDescription: " + component.GetDeviceDescription());
        component.CloseDevice("");
        ShadowLooper.idleMainLooper();
    }
}
