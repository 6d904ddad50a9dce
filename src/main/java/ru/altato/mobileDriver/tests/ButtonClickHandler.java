/*
 * Handles button clicks for the test screens, with kind choosing how the target is cast and which
 * branch runs. Kind 0 treats the target as the FTP test activity and switches on the view id. That
 * covers connect or disconnect, log in or log out, a combined connect-and-login, and a file
 * picker. Kind 1 treats it as the reader test activity and runs the command chosen in its spinner.
 * Any other kind treats the target as a CommandSink and sends one soft-trigger setting. The FTP
 * and reader branches show failures from their guarded calls as a short toast.
 */
package ru.altato.mobileDriver.tests;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import readers.CommandSink;

import ru.altato.ScancodeBarcodeScannerCPT.intent.R;
import ru.altato.mobileDriver.DialogChoiceListener;
import ru.altato.mobileDriver.utility.ftpClientNew;
import ru.altato.mobileDriver.utility.reader.barcodeReader.BarcodeReaderParams;
import ru.altato.mobileDriver.utility.reader.barcodeReader.BarcodeReaderSettings;

public final class ButtonClickHandler implements View.OnClickListener {

    /**
     * Cast in onClick to the type that kind implies, outside any try, so a target of the wrong
     * type makes onClick throw ClassCastException.
     */
    public final Object target;
    /**
     * 0 selects the FTP branch, 1 the reader branch, and every other value the CommandSink branch.
     */
    public final int kind;

    public ButtonClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                FtpTestActivity ftpActivity = (FtpTestActivity) target;
                switch ( view.getId() ) {
                    case R.id.btnConnect:
                        try {
                            // The connected flag makes this button a toggle: when set, a
                            // DisconnectCommand is queued and the method returns without
                            // connecting.
                            if (ftpActivity.connected) {
                                ftpClientNew client = ftpActivity.client;
                                client.logger.logInfo("ftp disconnect");
                                client.execute(client.new DisconnectCommand());
                                return;
                            }
                            Pair<String,Integer> srvAndPort = ftpActivity.getServerAndPort();
                            ftpActivity.client.connect(srvAndPort.first, srvAndPort.second, "UTF-8");
                            // This break leaves the switch on success, so the break below is
                            // reached only after an exception has been shown.
                            break;
                        } catch (Exception ec) {
                            Toast.makeText(ftpActivity, ec.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.btnLogin:
                        // Logout sits outside the try, so nothing in this method catches a failure
                        // from execute.
                        if (ftpActivity.loggedIn) {
                            ftpClientNew client = ftpActivity.client;
                            client.execute(client.new LogoutCommand());
                            return;
                        }
                        try {
                            Pair<String,String> credentials = ftpActivity.getLoginAndPassword();
                            ftpActivity.client.login(credentials.first, credentials.second);
                       } catch (Exception ec) {
                            Toast.makeText(ftpActivity, ec.getMessage(), Toast.LENGTH_SHORT).show();
                       }
                       break;
                    case R.id.btnConnectAndLogin:
                        try {
                            Pair<String,Integer> srvAndPort = ftpActivity.getServerAndPort();
                            Pair<String,String> credentials = ftpActivity.getLoginAndPassword();
                            // queueConnect takes host, login, password, port and encoding in that
                            // order, which interleaves the two pairs.
                            ftpActivity.client.queueConnect(srvAndPort.first, credentials.first, credentials.second, srvAndPort.second, "UTF-8");
                        } catch (Exception ex) {
                            Toast.makeText(ftpActivity, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.btnSendFile:
                        Intent chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
                        chooseFile.setType("*/*");
                        // Request code 42 marks this document pick when the result returns to the
                        // activity.
                        ftpActivity.startActivityForResult(chooseFile, 42);
                        break;
                }
                break;
            case 1:
                ReaderTestActivity activity = (ReaderTestActivity) target;
                switch (view.getId()) {
                    case R.id.btnGo:
                        ReaderTestActivity.cmds command;
                        command = ReaderTestActivity.cmds.NONE;
                        try {
                            // The spinner lists only OPEN_DEV and CLOSE_DEV, while NONE holds
                            // ordinal 0, hence the +1: position 0 gives OPEN_DEV and 1 gives
                            // CLOSE_DEV. Position -1 gives NONE, and an out-of-range index throws,
                            // is toasted, and leaves NONE.
                            command = ReaderTestActivity.cmds.values()[activity.commandSpinner.getSelectedItemPosition() + 1];
                        } catch (Exception ex) {
                            Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                            // Logged on every Go click, whatever command was chosen.
                            activity.logger.logInfo(activity.scanner.GetSymbologyChoiceList());
                            switch (command) {
                                case OPEN_DEV:
                                    String selectedDevice = activity.scanner.GetDeviceAddress();
                                    // For the address "scanner" the user first picks mobile or
                                    // scanmark in a dialog, whose listener is built with 2,
                                    // instead of the device opening here.
                                    if ( selectedDevice.equals("scanner") ) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        builder.setTitle("select type");
                                        DialogInterface.OnClickListener listener = new DialogChoiceListener(activity, 2);
                                        CharSequence[] items = {"mobile", "scanmark"};
                                        builder.setItems(items, listener);
                                        builder.show();
                                    } else {
                                        // Controls are built only when OpenDevice reports success,
                                        // from the current reader-type position.
                                        if (activity.scanner.OpenDevice()) {
                                            activity.showDeviceControls(activity.toolbar, activity.readerTypeSpinner.getSelectedItemPosition());
                                        }
                                    }
                                    break;
                                case CLOSE_DEV:
                                    // The reader-type position is passed as text, then the device
                                    // panels are cleared from the toolbar.
                                    activity.scanner.CloseDevice(String.valueOf(activity.readerTypeSpinner.getSelectedItemPosition()));
                                    activity.toolbar.removeAllViews();
                                    break;
                                default:
                                    break;
                            }
                    break;
                }
                break;
            default:
                // Reached by the scan button of the barcode panel, built with kind 2.
                BarcodeReaderSettings settings = new BarcodeReaderSettings(BarcodeReaderParams.SOFT_TRIGGER);
                CommandSink sink = (CommandSink) target;
                sink.execute(settings);
                break;

        }
    }
}
