/*
 * Sets an FTP activity button label from a boolean captured when the runnable was built: mode 0
 * sets the connect button to Disconnect or Connect, and any other mode sets the login button to
 * LogOut or LogIn. The label reflects the value passed at construction, not the activity's state
 * when run() executes, and the text is set while holding activity.lock.
 */
package ru.altato.mobileDriver.tests;

import android.widget.Button;

public final class ConnectButtonUpdater implements Runnable {
    public final FtpTestActivity activity;
    /**
     * For modes other than 0, true means logged in rather than connected.
     */
    public final boolean connected;
    public final int mode;
    
    public ConnectButtonUpdater(final FtpTestActivity activity, final boolean connected, final int mode) {
        this.activity = activity;
        this.connected = connected;
        this.mode = mode;
    }
    
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                synchronized (activity.lock) {
                    final Button button = activity.connectButton;
                    button.setText(connected ? "Disconnect" : "Connect");
                }
                break;
            default:
                synchronized (activity.lock) {
                    final Button button = activity.loginButton;
                    button.setText(connected ? "LogOut" : "LogIn");
                }
                break;
        }
    }
}
