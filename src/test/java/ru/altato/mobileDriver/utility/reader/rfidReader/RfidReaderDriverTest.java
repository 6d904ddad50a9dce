/*
 * Tests RfidReaderDriver under Robolectric with ServiceStandIn registered on the application,
 * answering the driver's broadcasts from the tags put into it. The callback appends each RfidData
 * and each error message in arrival order. One test checks that commands on tags are refused
 * before open. The other runs scans, each a STOP_SCAN command with false and then true, and checks
 * the pack ids the driver reports.
 */
package ru.altato.mobileDriver.utility.reader.rfidReader;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import events.CallbackEvent;
import readers.PackageNames;
import ru.altato.generalservice.ServiceStandIn;
import ru.altato.mobileDriver.Waits;
import ru.altato.mobileDriver.utility.reader.Value;

@RunWith(RobolectricTestRunner.class)
public class RfidReaderDriverTest {
    private final List<RfidData> data = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private ServiceStandIn service;
    private RfidReaderDriver driver;

    @Before
    public void makeDriver() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered before the driver is built, so it can answer the driver from its first
        // command on.
        service = ServiceStandIn.install(activity.getApplication());
        driver = new RfidReaderDriver(activity, new PackageNames.ReaderCallback<RfidData, Object>() {
            public void onData(CallbackEvent<RfidData> e) {
                data.add(e.data);
            }

            public void onError(Exception e) {
                errors.add(e.getMessage());
            }

            public void onSettings(Object s) {
            }
        });
    }

    private void scan(boolean stop) throws InterruptedException {
        // Stop false starts a scan and stop true ends it. The asserts read data right after, so
        // they rely on Waits.idle(0) having let the service's replies reach the callback.
        driver.set(new RfidReaderCommand(RfidReaderParams.STOP_SCAN, new Value(stop, Value.typeOf.TYPE_BOOL)));
        Waits.idle(0);
    }

    /**
     * Only MODE_PACK_ID entries count; tag entries from the same scans are skipped.
     */
    private List<String> packIds() {
        List<String> ids = new ArrayList<>();
        for (RfidData d : data) {
            if (d.dataMode == RfidData.mode.MODE_PACK_ID)
                ids.add(d.packId);
        }
        return ids;
    }

    @Test
    public void tagCommandsBeforeTheReaderConnectsReportNotConnected() {
        RfidReaderCommand.TagParams tag = new RfidReaderCommand.TagParams();
        // Without open, each of the four command kinds is refused at once with one "not
        // connected", in the order sent.
        driver.set(new RfidReaderCommand(RfidReaderParams.READ, tag));
        driver.set(new RfidReaderCommand(RfidReaderParams.READ_ALL, new Value(true, Value.typeOf.TYPE_BOOL)));
        driver.set(new RfidReaderCommand(RfidReaderParams.STOP_SCAN, new Value(true, Value.typeOf.TYPE_BOOL)));
        driver.set(new RfidReaderCommand(RfidReaderParams.WRITE, tag));
        assertEquals(Arrays.asList("not connected", "not connected", "not connected", "not connected"), errors);
    }

    @Test
    public void stopSendsANewPackIdOnlyWhenTheScanFoundTags() throws Exception {
        driver.open();
        Waits.idle(0);
        // A scan with no tags in the field: stopping it sends no pack id.
        scan(false);
        scan(true);
        assertEquals(0, packIds().size());

        // From here each stop sees this one tag, and the pack ids count 1 then 2, since the empty
        // scan above used no number.
        service.putTag("E2000017221101441890AAAA", "TID-A", "USER-A");
        scan(false);
        scan(true);
        scan(false);
        scan(true);
        assertEquals(Arrays.asList("1", "2"), packIds());
        assertEquals(0, errors.size());
    }
}
