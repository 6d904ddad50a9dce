/*
 * Handles the Intents through which ftpClientNew reports results. Each carries the action
 * "ftpClient.RESPONSE", the ACTION that was performed and its RESPONSE. Depending on the action,
 * it updates the activity's connected and loggedIn flags and button labels, starts a directory
 * listing after a successful login, refills the file list, or shows status text. Handled successes
 * return early, while failures of the handled actions break out of the switch and are passed to
 * activity.onUnhandledResult.
 */
package ru.altato.mobileDriver.tests;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Arrays;

import ru.altato.mobileDriver.utility.ftpClientNew;

public final class FtpResponseHandler implements ru.altato.mobileDriver.utility.FtpResultListener, FtpTestActivity.FileListAdapter.ListActionListener {
    public final FtpTestActivity activity;
    
    public FtpResponseHandler(final FtpTestActivity fta, final int mode) {
        activity = fta;
    }
    
    @Override
    public void onFtpResult(final Intent answer) {
        // Intents that are null, have no action or carry a different action are ignored entirely.
        if (answer != null && answer.getAction() != null) {
            if (answer.getAction().equals("ftpClient.RESPONSE")) {
                final ftpClientNew.ACTION action = (ftpClientNew.ACTION) answer.getSerializableExtra("action");
                final ftpClientNew.RESPONSE result = (ftpClientNew.RESPONSE) answer.getSerializableExtra("result");
                String toastMessage;
                // cases are ordinals of ftpClientNew.ACTION
                switch (action.ordinal()) {
                    case 1: {
                        // The connect outcome is stored in the flag and shown on the button in one
                        // step. A failed connect then breaks out to the unhandled-result path.
                        activity.updateConnectButton(activity.connected = activity.isSuccess(result));
                        if (!activity.connected) {
                            break;
                        }
                        return;
                    }
                    case 2: {
                        // A successful disconnect clears connected, and it also clears loggedIn
                        // because the session has ended. A failed disconnect leaves connected true
                        // and breaks out.
                        activity.updateConnectButton(activity.connected = !activity.isSuccess(result));
                        if (!activity.connected) {
                            activity.updateLoginButton(activity.loggedIn = false);
                            return;
                        }
                        else break;
                    }
                    case 3: {
                        // A successful login chains a ListItemsTask for the empty path. That
                        // task's result comes back through this method as case 5.
                        activity.updateLoginButton(activity.loggedIn = activity.isSuccess(result));
                        if (activity.loggedIn) {
                            final ftpClientNew ftpClient = activity.ftpClient;
                            ftpClient.log.info("ftp try list items");
                            ftpClient.runTask(ftpClient.new ListItemsTask(""));
                            return;
                        }
                        else break;
                    }
                    case 4: {
                        // After a successful logout, the connected flag is re-read from the
                        // underlying client instead of being assumed. A failed logout keeps
                        // loggedIn true and breaks out.
                        activity.updateLoginButton(activity.loggedIn = !activity.isSuccess(result));
                        if (activity.loggedIn) {
                            break;
                        }
                        activity.updateConnectButton(activity.connected = activity.ftpClient.client.isConnected());
                        return;
                    }
                    case 5: {
                        if (activity.isSuccess(result)) {
                            final Bundle extras = answer.getExtras();
                            if (extras != null) {
                                // The list is rebuilt with ".." first, so an answer of {"a.txt",
                                // "dir"} gives "..", "a.txt", "dir". If extras exist but "answer"
                                // is null, the current list is kept unchanged.
                                String[] items = (String[]) extras.getSerializable("answer");
                                if (items != null) {
                                    activity.fileAdapter.items.clear();
                                    activity.fileAdapter.items.add("..");
                                    activity.fileAdapter.items.addAll(Arrays.asList(items));
                                }
                            }
                            else {
                                activity.fileAdapter.items.clear();
                                activity.fileAdapter.items.add("..");
                            }
                            activity.fileAdapter.a.a();
                            return;
                        }
                        else break;
                    }
                    // Actions 6 to 8 show the answer both as a toast and in the status view.
                    // Action 9 below only updates the status view.
                    case 6:
                    case 7:
                    case 8: {
                        if (activity.isSuccess(result)) {
                            toastMessage = answer.getStringExtra("answer");
                            Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
                            activity.statusView.setText(toastMessage);
                            return;
                        }
                        else break;
                    }
                    case 9: {
                        if (activity.isSuccess(result)) {
                            toastMessage = answer.getStringExtra("answer");
                            activity.statusView.setText(toastMessage);
                            return;
                        }
                        else break;
                    }
                    case 10: {
                        // Progress text is shown only on success when the extra is present. This
                        // case always returns, so progress never reaches the unhandled-result
                        // path.
                        if (activity.isSuccess(result) && answer.hasExtra("progress")) {
                            final String progressString = answer.getStringExtra("progress");
                            activity.statusView.setText(progressString);
                        }
                        return;
                    }
                    default: {
                        // Any ordinal without its own case, including 0, shows this fixed message
                        // as a toast and in the status view.
                        toastMessage = "неизвестный тип действия";
                        Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
                        activity.statusView.setText(toastMessage);
                        return;
                    }
                }
                // Reached only through a break, meaning a handled action whose result was not a
                // success.
                activity.onUnhandledResult(activity, answer);
            }
        }
    }
}
