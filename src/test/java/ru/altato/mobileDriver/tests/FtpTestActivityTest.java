/*
 * Drives FtpTestActivity under Robolectric against a real FTP server on the local host, pressing
 * its buttons and polling its views with Waits.until until the background work shows. Each test
 * gets a fresh FtpTestServer holding readme.txt and a freshly set up activity. Helpers fill the
 * four fields, wait for a button caption or for status text, log in with one press, and answer the
 * document picker with a chosen Uri. The tests cover connect and login toggling, uploads with and
 * without overwrite, a dropped connection, a cut upload, and long-press get and delete.
 */
package ru.altato.mobileDriver.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.altato.ScancodeBarcodeScannerCPT.intent.R;
import ru.altato.mobileDriver.Waits;
import ru.altato.mobileDriver.utility.FtpTestServer;
import ru.altato.mobileDriver.utility.ftpClientNew;

@RunWith(RobolectricTestRunner.class)
public class FtpTestActivityTest {
    /**
     * Made anew for each test in startServerAndScreen and stopped in stopServer; its port and home
     * folder feed the fields and the file assertions.
     */
    private FtpTestServer server;
    private FtpTestActivity activity;

    @Before
    public void startServerAndScreen() throws Exception {
        // busy is static, so a value left by an earlier test in the same JVM would carry over; it
        // is cleared before the screen is built.
        ftpClientNew.busy = false;
        server = new FtpTestServer();
        // Puts one file in the home, so a logged-in listing holds two rows: ".." and readme.txt.
        server.file("readme.txt", "hello");
        // setup() takes the activity through create, start and resume, so its views and fields
        // exist before any test touches them.
        activity = Robolectric.buildActivity(FtpTestActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        // Stops the listener only; the temporary home folder stays on disk.
        server.stop();
    }

    private void fill(String host, String port, String login, String password) {
        activity.serverField.setText(host);
        activity.portField.setText(port);
        activity.loginField.setText(login);
        activity.passwordField.setText(password);
    }

    /**
     * Polls up to five seconds for a caption; with login true it reads the login button
     * (LogIn/LogOut), otherwise the connect button (Connect/Disconnect), since both change text
     * only after the server answers.
     */
    private boolean shows(String buttonText, boolean login) throws InterruptedException {
        return Waits.until(() -> buttonText.equals((login ? activity.loginButton : activity.connectButton).getText().toString()), 5000);
    }

    /**
     * Matches a substring, so a status holding a reply code such as 530 or a remote path such as
     * /report.txt is enough.
     */
    private boolean status(String text) throws InterruptedException {
        return Waits.until(() -> activity.statusView.getText().toString().contains(text), 5000);
    }

    /**
     * Uses the combined button, then waits for LogOut and for one row more than the home holds;
     * the extra row is "..", as the listing assertions show.
     */
    private void logIn() throws InterruptedException {
        fill(FtpTestServer.HOST, String.valueOf(server.port), "driver", "secret");
        activity.connectAndLoginButton.performClick();
        assertTrue(shows("LogOut", true));
        // server.home.list() is read on every poll, so entries made before logIn count too:
        // readme.txt, empty and docs give 1 + 3 = 4 rows.
        assertTrue(Waits.until(() -> activity.itemsAdapter.getItemCount() == 1 + server.home.list().length, 5000));
    }

    /**
     * The send button must start an ACTION_OPEN_DOCUMENT picker; the test then answers that
     * request with RESULT_OK and the given Uri as data.
     */
    private void sendPicked(Uri picked) throws InterruptedException {
        activity.sendFileButton.performClick();
        Intent picker = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Shadows.shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void connectChecksTheFieldsAndTogglesWithTheServer() throws Exception {
        // With every field empty, connecting is refused with a toast before any network work.
        activity.connectButton.performClick();
        assertEquals("не указан адресс сервера", ShadowToast.getTextOfLatestToast());

        // A non-numeric port makes getServerAndPort fall back to 21 and toast the
        // NumberFormatException message.
        fill(FtpTestServer.HOST, "port", "", "");
        assertEquals(21, (int) activity.getServerAndPort().second);
        assertEquals("For input string: \"port\"", ShadowToast.getTextOfLatestToast());

        activity.portField.setText(String.valueOf(server.port));
        activity.connectButton.performClick();
        assertTrue(shows("Disconnect", false));
        // After a real connect the client's connect timeout is expected to be sixty seconds.
        assertEquals(60000, activity.client.client.getConnectTimeout());
        activity.connectButton.performClick();
        // A second press disconnects, and the underlying client must report no connection.
        assertTrue(shows("Connect", false));
        assertFalse(activity.client.client.isConnected());
    }

    @Test
    public void loginListsTheHomeAndAWrongPasswordShowsTheServersError() throws Exception {
        fill(FtpTestServer.HOST, String.valueOf(server.port), "", "");
        activity.connectButton.performClick();
        assertTrue(shows("Disconnect", false));
        activity.loginButton.performClick();
        // Login with an empty login name is stopped by a toast even though the connection is up.
        assertEquals("не указан логин", ShadowToast.getTextOfLatestToast());

        fill(FtpTestServer.HOST, String.valueOf(server.port), "driver", "wrong");
        activity.loginButton.performClick();
        // The server refuses the wrong password with 530; the reply shows in status and as the
        // same toast, and the button stays LogIn.
        assertTrue(status("530"));
        assertEquals(activity.statusView.getText().toString(), ShadowToast.getTextOfLatestToast());
        assertEquals("LogIn", activity.loginButton.getText().toString());

        activity.passwordField.setText("secret");
        activity.loginButton.performClick();
        assertTrue(shows("LogOut", true));
        // Listing order is ".." first, then the home's files.
        assertTrue(Waits.until(() -> activity.itemsAdapter.items.equals(Arrays.asList("..", "readme.txt")), 5000));
        activity.loginButton.performClick();
        assertTrue(shows("LogIn", true));
    }

    @Test
    public void connectAndLoginDoesBothInOnePress() throws Exception {
        logIn();
        assertEquals("Disconnect", activity.connectButton.getText().toString());
        assertEquals(Arrays.asList("..", "readme.txt"), activity.itemsAdapter.items);
    }

    @Test
    public void sendFileStoresThePickedFileAndHonoursTheOverwriteSwitch() throws Exception {
        logIn();
        // The source is a temp file outside the server home; its name makes the remote path
        // /report.txt.
        File local = new File(Files.createTempDirectory("picked").toFile(), "report.txt");
        Files.write(local.toPath(), "first".getBytes());
        sendPicked(Uri.fromFile(local));
        assertTrue(status("/report.txt"));
        assertEquals("first", new String(Files.readAllBytes(new File(server.home, "report.txt").toPath())));

        Files.write(local.toPath(), "second".getBytes());
        sendPicked(Uri.fromFile(local));
        // Without the overwrite switch a second upload under the same name is refused with the
        // file-exists message.
        assertTrue(status("такой файл уже существует на сервере"));
        activity.overwriteSwitch.setChecked(true);
        // Status is cleared before each further send so that status() cannot match the previous
        // success text.
        activity.statusView.setText("");
        sendPicked(Uri.fromFile(local));
        assertTrue(status("/report.txt"));
        assertEquals("second", new String(Files.readAllBytes(new File(server.home, "report.txt").toPath())));

        // a downloads entry: the picker's path is "raw:" and the file's own path
        Files.write(local.toPath(), "third".getBytes());
        activity.statusView.setText("");
        // A downloads-provider content Uri whose document id is "raw:" plus the local path; the
        // upload is expected to reach the file named there.
        sendPicked(new Uri.Builder().scheme("content").authority("com.android.providers.downloads.documents")
                .appendPath("document").appendPath("raw:" + local.getPath()).build());
        assertTrue(status("/report.txt"));
        assertEquals("third", new String(Files.readAllBytes(new File(server.home, "report.txt").toPath())));

        // the connection dropped: the send logs in again with the login's credentials
        activity.client.client.disconnect();
        // Cleared so that only the retried upload's path can satisfy the wait.
        activity.statusView.setText("");
        sendPicked(Uri.fromFile(local));
        assertTrue(status("/report.txt"));

        // the server cuts the upload after its first bytes: the screen shows the error, not the progress
        server.cutUploads = true;
        // 1 << 20 bytes is 1 MiB, far beyond the 1024 bytes the server reads before cutting, so
        // the transfer cannot finish.
        Files.write(local.toPath(), new byte[1 << 20]);
        activity.statusView.setText("");
        sendPicked(Uri.fromFile(local));
        // Waits until status and the latest toast carry the same text, which is how the error path
        // reports.
        assertTrue(Waits.until(() -> activity.statusView.getText().toString().equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void longPressOnAnItemGetsOrDeletesIt() throws Exception {
        // A file, an empty folder and a non-empty folder let each delete case be tried; they are
        // made before logIn so the expected row count includes them.
        new File(server.home, "empty").mkdir();
        new File(server.home, "docs").mkdir();
        server.file("docs/a.txt", "a");
        logIn();
        RecyclerView list = activity.findViewById(R.id.items_remote);
        row(list, "readme.txt").performLongClick();
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        // In the long-press menu index 0 is the plain get, index 1 is "get and overWrite", and
        // delete uses index 2.
        assertEquals("get and overWrite", actions.getListView().getAdapter().getItem(1));
        // Picks the plain get, which downloads into the device's download folder.
        Shadows.shadowOf(actions.getListView()).performItemClick(0);
        // /sdcard/Download is no folder on this host: the error shows in status and toast
        assertTrue(Waits.until(() -> !activity.statusView.getText().toString().isEmpty(), 5000));
        assertEquals(activity.statusView.getText().toString(), ShadowToast.getTextOfLatestToast());

        // Deleting a file and an empty folder each reports the removed path in status and removes
        // it from the home.
        delete(list, "readme.txt");
        assertTrue(status("/readme.txt"));
        assertFalse(new File(server.home, "readme.txt").exists());
        delete(list, "empty");
        assertTrue(status("/empty"));
        assertFalse(new File(server.home, "empty").exists());
        // a folder that is not empty: the server's refusal shows in status and toast
        activity.statusView.setText("");
        delete(list, "docs");
        assertTrue(Waits.until(() -> !activity.statusView.getText().toString().isEmpty(), 5000));
        assertEquals(activity.statusView.getText().toString(), ShadowToast.getTextOfLatestToast());
        // The refused delete leaves the folder and its file in place.
        assertTrue(new File(server.home, "docs/a.txt").exists());
    }

    /**
     * Looks the name up in the adapter's items, scrolls there and waits up to two seconds for
     * RecyclerView to bind a holder, since a position off screen has none.
     */
    private View row(RecyclerView list, String name) throws InterruptedException {
        int position = activity.itemsAdapter.items.indexOf(name);
        list.scrollToPosition(position);
        assertTrue(Waits.until(() -> list.findViewHolderForAdapterPosition(position) != null, 2000));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Long-presses the row and picks menu entry 2, which these tests use as delete.
     */
    private void delete(RecyclerView list, String name) throws InterruptedException {
        row(list, name).performLongClick();
        Shadows.shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
    }
}
