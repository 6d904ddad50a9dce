/*
 * Checks BarcodeReaderDevice's static intent parsers on hand-built intents, using a device made on
 * a plain Robolectric activity. Barcode type 22 maps to EAN13, while an unknown type 999 with no
 * barcode extra gives an empty barcode and NONE. A "symbology" extra becomes a SYMBOLOGY setting
 * carrying the sent text, and "set_enable" is reported as NONE.
 */
package ru.altato.mobileDriver.utility.reader.barcodeReader;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import events.CallbackEvent;

@RunWith(RobolectricTestRunner.class)
public class BarcodeReaderDeviceTest {

    @Test
    public void parseBarcodeFindsTheSymbologyByCodeAndParseSettingsTheKeyTheServiceSent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every callback method is empty; only the parsers are under test, and they take the
        // device as a parameter.
        BarcodeReaderDevice device = new BarcodeReaderDevice(activity, new BarcodeReaderCallback() {
            public void onData(CallbackEvent<BarcodeScanResult> e) {
            }

            public void onError(Exception e) {
            }

            public void onSettings(BarcodeReaderSettings s) {
            }
        });
        BarcodeScanResult scan = BarcodeReaderDevice.parseBarcode(device, new Intent("barcode_reader")
                .putExtra("extra_barcode", "4601234567893").putExtra("extra_barcode_type", 22));
        assertEquals("4601234567893", scan.barcode);
        assertEquals(BarcodeReaderSettings.symbology.EAN13, scan.symbology);
        // With no barcode extra the barcode is an empty string, not null.
        scan = BarcodeReaderDevice.parseBarcode(device, new Intent("barcode_reader").putExtra("extra_barcode_type", 999));
        assertEquals("", scan.barcode);
        assertEquals(BarcodeReaderSettings.symbology.NONE, scan.symbology);

        BarcodeReaderSettings settings = BarcodeReaderDevice.parseSettings(device, new Intent("barcode_reader").putExtra("symbology", "EAN13"));
        assertEquals(BarcodeReaderParams.SYMBOLOGY, settings.params);
        assertEquals("EAN13", settings.value.text);
        settings = BarcodeReaderDevice.parseSettings(device, new Intent("barcode_reader").putExtra("set_enable", true));
        assertEquals(BarcodeReaderParams.NONE, settings.params);
    }
}
