/*
 * Relabels one FTP screen button under the activity's lock from a state fixed at construction:
 * kind 0 sets LogOut/LogIn on the login button, and any other kind sets Disconnect/Connect on the
 * connect button.
 */
package ru.altato.mobileDriver.tests;

public final class TextUpdater implements Runnable {
    public final FtpTestActivity activity;

    /**
     * Captured when the runnable is made, not read from the activity when it runs.
     */
    public final boolean connected;

    public final int kind;

    public TextUpdater(FtpTestActivity activity, boolean connected, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.connected = connected;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                synchronized (activity.lock) {
                    activity.loginButton.setText(connected ? "LogOut" : "LogIn");
                }
                break;
            default:
                synchronized (activity.lock) {
                    activity.connectButton.setText(connected ? "Disconnect" : "Connect");
                }
                break;
        }
    }
}
