/*
 * Starts an embedded Apache FtpServer on HOST at a port found free by briefly opening a
 * ServerSocket on port 0, with one user allowed to write and whose home is a new temporary folder.
 * Tests seed files with file(), read results straight from home, and shut the server down with
 * stop(). A registered Ftplet can break uploads off, to give the client a transfer that fails
 * partway.
 */
package ru.altato.mobileDriver.utility;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** A real FTP server (Apache FtpServer) on 127.0.0.1 and a free port: user "driver", password "secret", home a new folder. */
public final class FtpTestServer {
    public static final String HOST = "127.0.0.1";
    public final File home;
    public final int port;
    private final FtpServer server;
    /** When set, an upload's data connection is closed after its first kilobyte, with a 426 reply. */
    public volatile boolean cutUploads;

    public FtpTestServer() throws Exception {
        home = Files.createTempDirectory("ftp-home").toFile();
        // Port 0 lets the OS choose a free port; the socket is closed at once so the FTP listener
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(HOST);
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("driver");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        // WritePermission lets the user store and remove files and folders in the home.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        factory.setFtplets(new HashMap<String, Ftplet>(Collections.singletonMap("cut", new DefaultFtplet() {
            @Override
            public FtpletResult onUploadStart(FtpSession session, FtpRequest request) throws FtpException, IOException {
                // With cutUploads off, DEFAULT lets FtpServer run the upload normally.
                if (!cutUploads)
                    return FtpletResult.DEFAULT;
                // The 150 reply goes out before the data connection opens, as a client expects
                // before a transfer.
                session.write(new DefaultFtpReply(150, "Opening data connection."));
                try {
                    // The client's data is fed into a stream that throws once the 1025th byte
                    // arrives; the exception is caught because the cut is meant to happen.
                    session.getDataConnection().openConnection().transferFromClient(session, new OutputStream() {
                        int n;
                        @Override
                        public void write(int b) throws IOException {
                            if (++n > 1024)
                                throw new IOException("cut");
                        }
                    });
                } catch (Exception cut) {
                }
                // The data connection is closed before the 426 reply, and SKIP keeps FtpServer
                // from running its own upload handling afterwards.
                session.getDataConnection().closeDataConnection();
                session.write(new DefaultFtpReply(426, "Connection closed; transfer aborted."));
                return FtpletResult.SKIP;
            }
        })));
        server = factory.createServer();
        server.start();
    }

    /**
     * The name is relative to home and may name a subfolder that already exists, as "docs/a.txt"
     * does after mkdir; an existing file is replaced, written as UTF-8.
     */
    public File file(String name, String text) throws Exception {
        File file = new File(home, name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    public void stop() {
        server.stop();
    }
}
