/*
 * Mirrors FTP client result intents into FtpTestActivity's flags, item list and status text.
 * onFtpResult drops intents whose action is not ftpClient.RESPONSE, then switches on the action
 * extra. Each branch updates state and returns on success, while a failure breaks out to
 * showErrorFromIntent. A successful login chains straight into a listing command, so the remote
 * list fills with no further input.
 */
package ru.altato.mobileDriver.tests;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Arrays;

import ru.altato.mobileDriver.utility.ftpClientNew;

public final class FtpResultHandler implements FtpTestActivity.RemoteItemAdapter.FtpActivityListener, ftpClientNew.FtpResultListener {
    public final FtpTestActivity activity;

    public FtpResultHandler(FtpTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFtpResult(Intent result){
        if (result == null){
            return;
        }
        if (result.getAction() == null){
            return;
        }else{
            if (!result.getAction().equals("ftpClient.RESPONSE")){
                return;
            }
        }
        // Both extras are read as ftpClientNew enum constants, and response is judged only through
        // activity.isSuccess.
        ftpClientNew.ACTION action = (ftpClientNew.ACTION) result.getSerializableExtra("action");
        ftpClientNew.RESPONSE response = (ftpClientNew.RESPONSE) result.getSerializableExtra("result");
        switch (action){
            case ACT_CONNECT: {
                activity.connected = activity.isSuccess(response);
                activity.setConnectedState(activity.connected);
                // Only a failed connect falls through to the shared error display below.
                if (activity.connected) return;
                break;
            }
            case ACT_DISCONNECT: {
                // A successful disconnect sets connected to false, clears loggedIn and its view,
                // then returns. A failed one leaves connected true and falls to the error display.
                activity.connected = !activity.isSuccess(response);
                activity.setConnectedState(activity.connected);
                if (activity.connected) break;
                activity.loggedIn = false;
                activity.setLoggedInState(false);
                return;
            }
            case ACT_LOGIN: {
                activity.loggedIn = activity.isSuccess(response);
                activity.setLoggedInState(activity.loggedIn);
                if (activity.loggedIn) {
                    ftpClientNew client = activity.client;
                    client.logger.logInfo("ftp try list items");
                    // Listing starts right after login with an empty path argument.
                    client.execute(client.new ListItemsCommand(""));
                    return;
                }
                break;
            }
            case ACT_LOGOUT: {
                activity.loggedIn = !activity.isSuccess(response);
                activity.setLoggedInState(activity.loggedIn);
                if (activity.loggedIn) break;
                // After a successful logout, connected is re-read from the underlying client's
                // isConnected rather than assumed false, so the connection view matches the
                // client.
                activity.connected = activity.client.client.isConnected();
                activity.setConnectedState(activity.connected);
                return;
            }
            case ACT_LIST_ITEMS: {
                // On success the list is rebuilt with ".." first and the returned names after it:
                // answer {"a.txt","b"} gives "..", "a.txt", "b". With no extras at all, the list
                // shrinks to just "..". If extras exist but answer is null, the old items stay,
                // yet observers are still notified.
                if (activity.isSuccess(response)) {
                    Bundle bundle = result.getExtras();
                    if (bundle != null) {
                        String[] items = (String[]) bundle.getSerializable("answer");
                        if (items != null) {
                            FtpTestActivity.RemoteItemAdapter itemsAdapter = activity.itemsAdapter;
                            itemsAdapter.items.clear();
                            itemsAdapter.items.add("..");
                            itemsAdapter.items.addAll(Arrays.asList(items));
                        }
                    } else {
                        FtpTestActivity.RemoteItemAdapter itemsAdapter = activity.itemsAdapter;
                        itemsAdapter.items.clear();
                        itemsAdapter.items.add("..");
                    }
                    // notifies the adapter's observers that the data changed
                    activity.itemsAdapter.notifyDataSetChanged();
                    return;
                }
                break;
            }
            // These three actions share one handler: on success the answer string goes both to a
            // short toast and to the status view.
            case ACT_CREATE_DIR:
            case ACT_DELETE_ITEM:
            case ACT_SEND_FILE: {
                if (activity.isSuccess(response)) {
                    String answer = result.getStringExtra("answer");
                    Toast.makeText(activity, answer, Toast.LENGTH_SHORT).show();
                    activity.statusView.setText(answer);
                    return;
                }
                break;
            }
            case ACT_GET_FILE: {
                if (activity.isSuccess(response)) {
                    activity.statusView.setText(result.getStringExtra("answer"));
                    return;
                }
                break;
            }
            case ACT_PROGRESS: {
                // Progress never reaches the error display: failures, and intents with no progress
                // extra, return silently.
                if (activity.isSuccess(response)) {
                    if (!result.hasExtra("progress"))
                        return;
                    String progress = result.getStringExtra("progress");
                    activity.statusView.setText(progress);
                    return;
                }else {
                    return;
                }
            }
            // An action outside the cases above is reported with a fixed message and returns
            // without showing the intent's error.
            default:
                String message = "неизвестный тип действия";
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                activity.statusView.setText(message);
                return;
        }
        // Reached only through a break, that is, only for failed connect, disconnect, login,
        // logout, list, create, delete, send and get results.
        activity.showErrorFromIntent(activity, result);
    }
}
