/*
 * Routes button clicks to one of three handlers, picked by which constructor built the router: the
 * FTP test screen's buttons, the reader test screen's Go button, or a soft-trigger command for a
 * reader controller. The target is kept as Object and cast back in onClick according to mode, so
 * each mode only works with the target type its constructor stores. FTP buttons start tasks on the
 * activity's ftpClientNew, and their results come back later to the activity. The Go button opens
 * or closes a scanner device and rebuilds the parameter panel from the selected device's items.
 */
package ru.altato.mobileDriver.tests;

import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.Map;

import controller.ReaderController;
import widget.CheckableButton;

import ru.altato.ScancodeBarcodeScannerCPT.intent.R;
import ru.altato.mobileDriver.DeviceContainer;
import ru.altato.mobileDriver.DeviceValue;
import ru.altato.mobileDriver.utility.ftpClientNew;
import ru.altato.mobileDriver.utility.reader.barcodeReader.BarcodeReaderParams;
import ru.altato.mobileDriver.utility.reader.barcodeReader.BarcodeReaderSettings;

public final class ButtonClickRouter implements View.OnClickListener {

    /**
     * Holds an FtpTestActivity when mode is 0, a ReaderTestActivity when mode is 1, and a
     * ReaderController when mode is 2; onClick casts it on that basis.
     */
    public final Object target;
    /**
     * The default branch of onClick handles mode 2, and it would also handle any other value.
     */
    public final int mode;

    public ButtonClickRouter(final FtpTestActivity a) {
        target = a;
        mode = 0;
    }

    public ButtonClickRouter(final ReaderController rc) {
        target = rc;
        mode = 2;
    }

    public ButtonClickRouter(final ReaderTestActivity rta) {
        target = rta;
        mode = 1;
    }

    @Override
    public final void onClick(final View view) {
        switch (mode) {
            case 0: {
                FtpTestActivity ftpActivity = (FtpTestActivity) target;
                int id = view.getId();
                switch (id) {
                    case R.id.btnConnect: {
                        try {
                            // FtpResponseHandler sets this flag when a connect or disconnect
                            // result arrives. This method does not change it, so repeated taps
                            // before then all take the same branch.
                            if (ftpActivity.connected) {
                                final ftpClientNew ftpClient = ftpActivity.ftpClient;
                                ftpClient.log.info("ftp disconnect");
                                ftpClient.runTask(ftpClient.new DisconnectTask());
                            } else {
                                // Reading the parameters may throw. The catch below turns any
                                // exception here, or from starting the task, into a short toast,
                                // and no task is started.
                                final Pair<String, Integer> cParam = ftpActivity.readConnectParams();
                                final ftpClientNew ftpClient = ftpActivity.ftpClient;
                                final String host = cParam.first;
                                final int port = cParam.second;
                                ftpClient.log.info("ftp try connect");
                                // The host and port are stored on the client, and the ConnectTask
                                // also receives them directly, along with UTF-8 as the encoding.
                                ftpClient.host = host;
                                ftpClient.port = port;
                                ftpClient.runTask(ftpClient.new ConnectTask(host, port, "UTF-8"));
                            }
                        } catch (Exception e) {
                            Toast.makeText(ftpActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    case R.id.btnLogin: {
                        // Only the login branch is guarded. An exception while starting the logout
                        // task is not caught here.
                        if (ftpActivity.loggedIn) {
                            final ftpClientNew ftpClient = ftpActivity.ftpClient;
                            ftpClient.runTask(ftpClient.new LogoutTask());
                        } else {
                            try {
                                final Pair<String, String> lParam = ftpActivity.readLoginParams();
                                ftpActivity.ftpClient.login(lParam.first, lParam.second);
                            } catch (Exception e) {
                                Toast.makeText(ftpActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    }
                    case R.id.btnConnectAndLogin: {
                        try {
                            final Pair<String, Integer> cParam = ftpActivity.readConnectParams();
                            final Pair<String, String> lParam = ftpActivity.readLoginParams();
                            // Connects and logs in with a single call. The argument order is host,
                            // user, password, port, encoding, so the two pairs are interleaved.
                            ftpActivity.ftpClient.connect(cParam.first, lParam.first, lParam.second, cParam.second, "UTF-8");
                        } catch (Exception e) {
                            Toast.makeText(ftpActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    case R.id.btnSendFile: {
                        // Opens the system document picker for openable files of any MIME type.
                        // The request code 42 identifies this pick when the result is delivered
                        // back to the activity.
                        final Intent fileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        fileIntent.setType("*/*");
                        ftpActivity.startActivityForResult(fileIntent, 42);
                        break;
                    }
                }
                break;
            }
            case 1: {
                ReaderTestActivity rta = (ReaderTestActivity) target;
                if (view.getId() == R.id.btnGo) {
                    ReaderTestActivity.cmds command = ReaderTestActivity.cmds.NONE;
                    try {
                        // The spinner position is shifted by one, so position 0 selects
                        // values()[1], which is the open command. A position past the end of the
                        // enum throws; the exception is shown as a toast and the command stays
                        // NONE, so the switch below does nothing.
                        command = ReaderTestActivity.cmds.values()[rta.commandSpinner.getSelectedItemPosition() + 1];
                    } catch (Exception e) {
                        Toast.makeText(rta, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    // The symbology choice list is logged on every Go tap, before any command runs
                    // and even when the command is NONE.
                    rta.log.info(rta.scanner.GetSymbologyChoiceList());
                    // 1 opens the selected device, 2 closes it
                    switch (command.ordinal()) {
                        case 1: {
                            // The panel is rebuilt only when the device opens successfully. If
                            // opening fails, the old views stay in place.
                            if (rta.scanner.OpenDevice()) {
                                final ViewGroup pC = rta.paramContainer;
                                // The spinner index is resolved to an address, and the address to
                                // a DeviceContainer. If no container is found, the panel is left
                                // empty because it was already cleared.
                                final int selectedAddressIndex = rta.deviceSpinner.getSelectedItemPosition();
                                pC.removeAllViews();
                                final String deviceAddress = rta.scanner.getDevAddressByIndex(selectedAddressIndex);
                                DeviceContainer selectedContainer = rta.scanner.getDevByAddress(deviceAddress);
                                if (selectedContainer!=null) {
                                    final ScrollView scrollView = new ScrollView(rta);
                                    LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT
                                    );
                                    scrollView.setLayoutParams(scrollViewParams);
                                    pC.addView(scrollView, scrollViewParams);
                                    // a ScrollView hosts a single child, so the param views go into one column
                                    final LinearLayout itemsLayout = new LinearLayout(rta);
                                    itemsLayout.setOrientation(LinearLayout.VERTICAL);
                                    scrollView.addView(itemsLayout);
                                    // Each item gets one view, chosen by the ordinal of its key: 3
                                    // gives a keyboard toggle that starts checked, 1 a picker, 2 a
                                    // button and 4 an edit field. Any other ordinal adds no view.
                                    for (final Map.Entry<DeviceContainer.devType, DeviceValue> item : selectedContainer.items.entrySet()) {
                                        // The try sits inside the loop, so an item that fails to
                                        // build its view is logged and the remaining items are
                                        // still added.
                                        try {
                                            if (item.getValue() == null) {
                                                rta.log.warn("value for param <" + item.getKey() + "> is null");
                                            } else {
                                                switch (item.getKey().ordinal()) {
                                                    case 3: {
                                                        // For ordinal 3 the value must be a
                                                        // ReaderController. Any other type throws
                                                        // ClassCastException, which the catch below logs.
                                                        ReaderController rc = (ReaderController) item.getValue();
                                                        final CheckableButton checkableButton = new CheckableButton(rta);
                                                        checkableButton.setText("KeyBoard on/Off");
                                                        checkableButton.setChecked(true);
                                                        checkableButton.setOnCheckedChangeListener(new ReaderCheckedListener(rc, 0));
                                                        itemsLayout.addView(checkableButton);
                                                        break;
                                                    }
                                                    case 1:
                                                        final View choicerView = rta.createPickerView(rta, item.getValue());
                                                        itemsLayout.addView(choicerView);
                                                        break;
                                                    case 2:
                                                        final View buttonView = rta.createButtonView(rta, item.getValue());
                                                        itemsLayout.addView(buttonView);
                                                        break;
                                                    case 4:
                                                        final View editView = rta.createEditView(rta, item.getValue());
                                                        itemsLayout.addView(editView);
                                                        break;
                                                }
                                            }
                                        } catch (Exception e) {
                                            // Falls back to toString when the exception has no
                                            // message, so the log line is never null.
                                            rta.log.error(e.getMessage() != null ? e.getMessage() : e.toString(), e);
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case 2: {
                            // Closing passes the spinner position as a string, while opening
                            // resolves the position to a device address first. The panel is
                            // cleared either way.
                            rta.scanner.CloseDevice(String.valueOf(rta.deviceSpinner.getSelectedItemPosition()));
                            rta.paramContainer.removeAllViews();
                            break;
                        }
                    }
                }
                break;
            }

            default: {
                final ReaderController rC = (ReaderController) target;
                // Builds a SOFT_TRIGGER setting and sends it to the controller's device on every
                // click; the clicked view is not checked.
                final BarcodeReaderSettings settingsValue = new BarcodeReaderSettings(BarcodeReaderParams.SOFT_TRIGGER);
                rC.device.sendCommand(settingsValue);
            }
        }

    }
}
