/*
 * Robolectric tests of the main screen: it comes up with its log, timeout field and Start and
 * clear buttons, and opens a tests dialog at once. Picking an item starts the FTP or the reader
 * test screen, each checked by building it from the started intent; the positive button hands the
 * app's native library folder to the native side, read back through NativeLines.
 */
package ru.altato.mobileDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.altato.ScancodeBarcodeScannerCPT.intent.R;
import ru.altato.mobileDriver.tests.FtpTestActivity;
import ru.altato.mobileDriver.tests.ReaderTestActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainScreenOpensWithTestsDialogThatStartsBothScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.tvLog));
        assertNotNull(activity.findViewById(R.id.edTimeout));
        assertEquals("Start", ((Button) activity.findViewById(R.id.btnStartTest)).getText().toString());
        assertNotNull(activity.findViewById(R.id.btnClearLog));

        // The dialog is shown during set-up, so it is the latest one without any click.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Тесты", title.getText().toString());
        ListAdapter items = dialog.getListView().getAdapter();
        assertEquals(2, items.getCount());
        assertEquals("FTP", items.getItem(0));
        assertEquals("Reader", items.getItem(1));
        assertEquals("Native load dll test", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Both dialog buttons are checked by text; the negative one later closes the dialog.
        assertEquals("Закрыть", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        Shadows.shadowOf(dialog.getListView()).performItemClick(0);
        // getNextStartedActivity takes the intent off the shadow's queue, so the second click's
        // intent is the next one read.
        Intent ftp = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(FtpTestActivity.class.getName(), ftp.getComponent().getClassName());
        // Building the screen from the intent checks that it starts and lays out its views.
        FtpTestActivity ftpActivity = Robolectric.buildActivity(FtpTestActivity.class, ftp).setup().get();
        assertEquals("Connect", ftpActivity.connectButton.getText().toString());
        assertNotNull(((RecyclerView) ftpActivity.findViewById(R.id.items_remote)).getAdapter());

        Shadows.shadowOf(dialog.getListView()).performItemClick(1);
        Intent reader = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderTestActivity.class.getName(), reader.getComponent().getClassName());
        ReaderTestActivity readerActivity = Robolectric.buildActivity(ReaderTestActivity.class, reader).setup().get();
        assertEquals(7, readerActivity.readerTypeSpinner.getAdapter().getCount());
        assertEquals(2, readerActivity.commandSpinner.getAdapter().getCount());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The main looper is run so the dismissal has taken effect before the check.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nativeLoadDllTestHandsTheLibraryDirToTheNativeSide() throws Exception {
        // Capture starts before the activity is built so the native line is caught.
        NativeLines.capture();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The folder is set after the activity is up but before the click, so it is read when the
        // button is pressed.
        Shadows.shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.nativeLibraryDir = "/data/app/lib/arm64";
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(NativeLines.shows("LoadDll: /data/app/lib/arm64"));
    }
}
