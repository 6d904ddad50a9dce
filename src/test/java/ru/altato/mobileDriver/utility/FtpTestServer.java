package ru.altato.mobileDriver.utility;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** A real FTP server (Apache FtpServer) on 127.0.0.1 and a free port: user "driver", password "secret", home a new folder. */
public final class FtpTestServer {
    public static final String HOST = "127.0.0.1";
    public final File home;
    public final int port;
    private final FtpServer server;

    public FtpTestServer() throws Exception {
        home = Files.createTempDirectory("ftp-home").toFile();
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
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
    }

    public File file(String name, String text) throws Exception {
        File file = new File(home, name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    public void stop() {
        server.stop();
    }
}
