/*
 * Robolectric tests that drive the component's FTP calls against an FtpTestServer and check the
 * files that end up in the server's home and in a local temp folder. Each result is read twice
 * over: as an "action: <name> success|fail" line in the Logger's adapter, which reported() waits
 * for and consumes, and as "[7] event ..." lines read back through NativeLines. Set-up order
 * matters: lines are captured and the Logger redirected before the native library is loaded and
 * the component is built.
 */
package ru.altato.mobileDriver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.altato.mobileDriver.utility.FtpTestServer;
import ru.altato.mobileDriver.utility.ftpClientNew;

@RunWith(RobolectricTestRunner.class)
public class ComponentFtpTest {
    private FtpTestServer server;
    private ScancodeBarcodeScannerCPT component;
    private ArrayAdapter<String> log;
    private File local;

    @Before
    public void startServerAndComponent() throws Exception {
        // The busy flag is static, so it carries over from earlier tests; clearing it makes sure
        // no command counts as running when a test starts.
        ftpClientNew.busy = false;
        // Capture starts before the component exists, and it also empties the lines of the
        // previous test.
        NativeLines.capture();
        server = new FtpTestServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        log = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        Logger.getInstance(activity).adapter = log;
        Logger.getInstance(activity).listener = null;
        // The library is loaded before the component is built, since the component's events reach
        // NativeLines through its native calls.
        System.loadLibrary("com_1c_ScancodeBarcodeScannerCPT");
        // The call object 7 tags every native line, hence the "[7] event" prefix in the checks.
        component = new ScancodeBarcodeScannerCPT(activity, 7L);
        local = Files.createTempDirectory("local").toFile();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // waits for the component's report of one FTP result, with the texts logged on the way
    private void reported(String action, boolean success, String... texts) throws InterruptedException {
        // For example reported("ACT_SEND_FILE", false) waits up to 5 s for the line "action:
        // ACT_SEND_FILE fail".
        String line = "action: " + action + (success ? " success" : " fail");
        assertTrue(line, Waits.until(() -> Waits.count(log, line) > 0, 5000));
        // The extra texts are checked without waiting, so they must be logged no later than the
        // result line.
        for (String text : texts)
            assertTrue(text, logged(text));
        // drops the lines up to this result only: the next command's may have come in the same run
        while (!log.getItem(0).contains(line))
            log.remove(log.getItem(0));
        // The result line itself goes too, so two results with the same action in a row, like the
        // two ACT_SEND_FILE uploads, each need a fresh line.
        log.remove(log.getItem(0));
    }

    private boolean logged(String text) {
        return Waits.count(log, text) > 0;
    }

    private void connect(String charset) throws InterruptedException {
        // One FtpConnect gives two results, connect then login; since reported() drops lines up to
        // its match, a login line logged ahead of the connect line would be lost and the second
        // wait would time out.
        component.FtpConnect(FtpTestServer.HOST, "driver", "secret", server.port, charset);
        reported("ACT_CONNECT", true);
        reported("ACT_LOGIN", true);
        assertTrue(NativeLines.shows("[7] event FTP: ftp connected"));
        assertTrue(NativeLines.shows("[7] event FTP: ftp logged in"));
    }

    @Test
    public void ftpCallsMoveRealFilesAndReportEachResult() throws Exception {
        // 100 000 random bytes from seed 7 give the same content every run, and the progress event
        // must end at 100000 | 100000.
        byte[] data = new byte[100_000];
        new Random(7).nextBytes(data);
        Files.write(new File(local, "data.bin").toPath(), data);
        connect("UTF-8");

        // A relative name is resolved from the root, so the logged extra data shows /inbox.
        component.FtpCreateDir("inbox");
        reported("ACT_CREATE_DIR", true, "extra data: /inbox");
        assertTrue(new File(server.home, "inbox").isDirectory());
        // The last argument allows overwriting; here the target does not exist yet, so false still
        // succeeds.
        component.FtpSendFile(new File(local, "data.bin").getPath(), "inbox/data.bin", false);
        reported("ACT_SEND_FILE", true);
        assertTrue(NativeLines.shows("[7] event FTP_progress: 100000 | 100000"));
        assertArrayEquals(data, Files.readAllBytes(new File(server.home, "inbox/data.bin").toPath()));
        // With only a local path the file keeps its name and lands in the working directory, the
        // server's home.
        component.FtpSendFile(new File(local, "data.bin").getPath());
        reported("ACT_SEND_FILE", true);
        assertArrayEquals(data, Files.readAllBytes(new File(server.home, "data.bin").toPath()));

        component.FtpListItems("inbox");
        reported("ACT_LIST_ITEMS", true, "ftp got 1 items");
        assertTrue(NativeLines.shows("[7] event FTP: data.bin"));
        File copy = new File(local, "copy.bin");
        component.FtpGetFile("inbox/data.bin", copy.getPath(), false);
        reported("ACT_GET_FILE", true, "extra data: " + copy.getAbsolutePath());
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));

        // A directory that still holds data.bin cannot be deleted; either DriverError 4 or 5 is
        // accepted.
        component.FtpDeleteItem("inbox");
        reported("ACT_DELETE_ITEM", false);
        assertTrue(NativeLines.containing("[7] event DriverError: 4") + NativeLines.containing("[7] event DriverError: 5") > 0);
        component.FtpDeleteItem("inbox/data.bin");
        reported("ACT_DELETE_ITEM", true, "extra data: /inbox/data.bin");
        assertTrue(!new File(server.home, "inbox/data.bin").exists());
        component.FtpDeleteItem("inbox");
        reported("ACT_DELETE_ITEM", true, "extra data: /inbox");
        assertTrue(!new File(server.home, "inbox").exists());
        // Logout and disconnect are two commands, each with its own result line and native event.
        component.FtpLogout();
        reported("ACT_LOGOUT", true);
        component.FtpDisConnect();
        reported("ACT_DISCONNECT", true);
        assertTrue(NativeLines.shows("[7] event FTP: ftp logged out"));
        assertTrue(NativeLines.shows("[7] event FTP: ftp disconnected"));
    }

    @Test
    public void sendAndGetRefuseToOverwriteUnlessAskedAndAMissingFileFails() throws Exception {
        server.file("remote.txt", "server copy");
        Files.write(new File(local, "remote.txt").toPath(), "local copy".getBytes(StandardCharsets.UTF_8));
        connect("UTF-8");

        component.FtpSendFile(new File(local, "remote.txt").getPath(), false);
        reported("ACT_SEND_FILE", false, "такой файл уже существует на сервере");
        // The local target is a folder and the file keeps its remote name, so with overwrite false
        // the existing local remote.txt stops the download.
        component.FtpGetFile("remote.txt", local.getPath(), false);
        reported("ACT_GET_FILE", false, "локальный файл с таким именем уже существует");
        assertEquals("local copy", new String(Files.readAllBytes(new File(local, "remote.txt").toPath()), StandardCharsets.UTF_8));

        component.FtpGetFile("remote.txt", local.getPath(), true);
        reported("ACT_GET_FILE", true);
        assertEquals("server copy", new String(Files.readAllBytes(new File(local, "remote.txt").toPath()), StandardCharsets.UTF_8));
        // The local copy is restored so the forced upload can be told apart from the download
        // before it.
        Files.write(new File(local, "remote.txt").toPath(), "local copy".getBytes(StandardCharsets.UTF_8));
        component.FtpSendFile(new File(local, "remote.txt").getPath(), true);
        reported("ACT_SEND_FILE", true);
        assertEquals("local copy", new String(Files.readAllBytes(new File(server.home, "remote.txt").toPath()), StandardCharsets.UTF_8));

        component.FtpSendFile(new File(local, "missing.txt").getPath());
        reported("ACT_SEND_FILE", false, "не найден");
    }

    @Test
    public void aSecondCommandWhileOneRunsIsRefused() throws Exception {
        // no charset named: the client falls back to UTF-8
        connect("");
        // The list starts and the create follows at once, so the create is refused with a
        // task-in-progress DriverError while the list still runs to success.
        component.FtpListItems();
        component.FtpCreateDir("later");
        assertTrue(Waits.until(() -> logged("action: ACT_CREATE_DIR fail"), 1000));
        assertTrue(NativeLines.shows("[7] event DriverError: task in progress, please wait"));
        reported("ACT_LIST_ITEMS", true);
    }

    @Test
    public void resolvePathJoinsTheWorkingDirectoryAndTheName() {
        ftpClientNew client = new ftpClientNew(Robolectric.buildActivity(Activity.class).get(), null);
        client.charset = StandardCharsets.UTF_8;
        // An empty name gives the working directory itself, a relative one is joined with a slash,
        // and an absolute one replaces the directory even when that ends in a slash.
        assertEquals("/", ftpClientNew.resolvePath(client, "/", ""));
        assertEquals("/home/a.txt", ftpClientNew.resolvePath(client, "/home", "a.txt"));
        assertEquals("/abs/b.txt", ftpClientNew.resolvePath(client, "/home/", "/abs/b.txt"));
    }
}
