/*
 * Drives an RFID reader service through Android broadcasts: each command becomes an intent
 * addressed to the package from getServicePackage. Replies arrive on one registered receiver,
 * which turns them into RfidData or errors passed to the inherited notifyData and notifyError.
 * open must run first, since it registers the receiver and enables the reader. The service's
 * extra_success reply sets connected, which READ, READ_ALL, GET_ALL_FOUNDED, STOP_SCAN and WRITE
 * require. Tags seen during a scan accumulate in foundTags until a STOP_SCAN with true numbers
 * them as a package via packIdCounter, or a STOP_SCAN with false discards them.
 */
package ru.altato.mobileDriver.utility.reader.rfidReader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.util.AppUtils;

import readers.PackageNames;

import java.util.LinkedHashMap;

import ru.altato.mobileDriver.Logger;
import ru.altato.mobileDriver.utility.reader.Value;

public final class RfidReaderDriver extends PackageNames {

    public final Activity activity;
    public final Logger log;
    /**
     * Maps a param to the extra name used by get and by the ENABLE_READER and STOP_SCAN commands;
     * READ and WRITE share one name, as do ENABLE_READER and STOP_SCAN, and params with no entry
     * look up null.
     */
    public final LinkedHashMap<RfidReaderParams, String> paramNames;
    /**
     * Last package number handed out; STOP_SCAN increments it before reporting, and close resets
     * it to 0, so numbering restarts at 1 after reopening.
     */
    public int packIdCounter = 0;
    /**
     * Maps each EPC to MODE_TAG data for tags reported without user data; a repeated EPC replaces
     * its entry, so the map holds one entry per distinct tag.
     */
    public final LinkedHashMap foundTags = new LinkedHashMap<>();
    /**
     * Held by the receiver while it records a reported tag.
     */
    public final Object tagLock = new Object();
    /**
     * Set only from the service's extra_success reply and false until then, so tag commands fail
     * with a "not connected" error right after open.
     */
    public boolean connected = false;

    public RfidReaderDriver(Activity activity, PackageNames.ReaderCallback callback) {
        super(activity, callback);
        this.activity = activity;
        this.log = Logger.getInstance(activity);
        LinkedHashMap<RfidReaderParams, String> map = new LinkedHashMap<>();
        map.put(RfidReaderParams.ENABLE_READER, "enable");
        map.put(RfidReaderParams.READ, "rfid_epc");
        map.put(RfidReaderParams.WRITE, "rfid_epc");
        map.put(RfidReaderParams.STOP_SCAN, "enable");
        map.put(RfidReaderParams.POWER_LEVEL, "rfid_power_level");
        map.put(RfidReaderParams.FREQ_RANGE, "rfid_freq_range");
        map.put(RfidReaderParams.WORK_TIMEOUT, "rfid_work_timeout");
        this.paramNames = map;
    }

    //--------------------------------------------------------------------------------------------
    //region interface
    //--------------------------------------------------------------------------------------------
    @Override
    public final boolean open() {
        log.logInfo("try barcode reader device open");

        // The receiver is registered before the first command is sent, so replies to the enable
        // and license requests can be caught; the filter's base action rfid_reader carries
        // power-level replies.
        AppUtils.registerReceiver(activity, receiver, new IntentFilter("rfid_reader") {{
            addAction("rfid_read_tag_action");
            addAction("rfid_read_all_action");
            addAction("rfid_stop_scan_action");
            addAction("rfid_tag_action");
            addAction("rfid_write_action");
        }});
        sendCommand(new RfidReaderCommand(RfidReaderParams.ENABLE_READER, new Value(Boolean.TRUE, Value.typeOf.TYPE_BOOL)));
        sendIntent(new Intent("get_license"));
        // Returns true without waiting; whether the connection succeeded arrives later through the
        // receiver.
        return true;
    }

    /**
     * Queries a setting: the extra key is "get_" plus the mapped name, so POWER_LEVEL gives
     * get_rfid_power_level, and a null value is sent as an empty string.
     */
    @Override
    public final void get(Object params) {
        RfidReaderCommand command = (RfidReaderCommand) params;
        RfidReaderParams param = command.param;
        Value value = command.value;
        String paramName = paramNames.get(param);

        Intent intent = new Intent("rfid_reader");
        putValue(intent, "get_", paramName, value);

        sendIntent(intent);
    }

    @Override
    public final void set(Object params) {
        sendCommand((RfidReaderCommand) params);
    }

    @Override
    public final boolean close() {
        log.logInfo("try RFID reader device close");
        try {
            // Any exception from the disable broadcast or from unregistering, such as for a
            // receiver that was never registered because open was not called, is logged and
            // returned as false, and packIdCounter then keeps its value.
            sendCommand(new RfidReaderCommand(RfidReaderParams.ENABLE_READER, new Value(Boolean.FALSE, Value.typeOf.TYPE_BOOL)));
            activity.unregisterReceiver(receiver);
            packIdCounter = 0;
            return true;
        } catch (Exception e) {
            String message = e.getMessage();
            if (message == null) {
                message = e.toString();
            }
            log.logErrorWithCause(message, e);
        }
        return false;
    }
    //endregion

    //--------------------------------------------------------------------------------------------
    //region internal functions
    //--------------------------------------------------------------------------------------------
    public final void putValue(Intent intent, String prefix, String name, Value value) {
        // Integers and booleans are stored with their own extra type, every other type as
        // value.text, and a missing value becomes an empty string under the same key.
        if (value != null) {
            switch (value.type) {
                case TYPE_INTEGER: {
                    intent.putExtra(prefix + name, value.asInteger());
                    break;
                }
                case TYPE_BOOL: {
                    intent.putExtra(prefix + name, value.asBoolean());
                    break;
                }
                default: {
                    intent.putExtra(prefix + name, value.text);
                    break;
                }
            }
        } else {
            intent.putExtra(prefix + name, "");
        }
    }

    /**
     * Wraps putValue with the "set_" prefix: ENABLE_READER with true gives action rfid_reader and
     * the boolean extra set_enable=true.
     */
    public final Intent buildIntent(String action, String name, Value value) {
        Intent intent = new Intent(action);
        putValue(intent, "set_", name, value);
        return intent;
    }

    /**
     * Turns a command into one broadcast, or into an error or nothing when a precondition fails;
     * only STOP_SCAN also changes local state.
     */
    public final void sendCommand(final RfidReaderCommand command) {
        final RfidReaderParams param = command.param;
        final Value value = command.value;
        Intent intent = new Intent("rfid_reader");
        // A null param sends nothing; the default intent above is used only by setting commands
        // that carry no value.
        if (param == null) {
            return;
        }

        switch (param) {
            case ENABLE_READER: {
                intent = buildIntent("rfid_reader", paramNames.get(param), value);
                sendIntent(intent);

                break;
            }
            case SEARCH_MODE: {
                if (value != null) {
                    log.logInfo("set search tag mode: " + value.asInteger());
                    String extraName = "rfid_tag_search_mode";
                    intent = buildIntent("rfid_reader", extraName, value);
                    sendIntent(intent);
                } else {
                    // With no value, a bare rfid_reader broadcast with no setting extra is still
                    // sent; POWER_LEVEL, FREQ_RANGE and WORK_TIMEOUT below do the same.
                    sendIntent(intent);
                }

                break;
            }

            case  POWER_LEVEL:
                if(value != null) {
                    log.logInfo("set RFID power level: " + value.asInteger());
                    String extraName = "rfid_power_level";
                    intent = buildIntent("rfid_reader", extraName, value);
                    sendIntent(intent);
                } else {
                    sendIntent(intent);
                }
                break;

            case FREQ_RANGE: {
                if (value != null) {
                    log.logInfo("set RFID freq range: " + value.asInteger());
                    String extraName = "rfid_freq_range";
                    intent = buildIntent("rfid_reader", extraName, value);
                    sendIntent(intent);
                } else {
                    sendIntent(intent);
                }
                break;
            }

            case WORK_TIMEOUT: {
                if (value != null) {
                    log.logInfo("set RFID work timeout: " + value.asInteger());
                    String extraName = "rfid_work_timeout";
                    intent = buildIntent("rfid_reader", extraName, value);
                    sendIntent(intent);
                } else {
                    sendIntent(intent);
                }
                break;
            }

            case READ: {
                if (!connected) {
                    Exception e = new Exception("not connected");
                    notifyError(e);
                    return;
                }
                // A read with no tag parameters is dropped without an error, unlike WRITE, which
                // reports "no data".
                RfidReaderCommand.TagParams tagData = command.tagData;
                if (tagData == null) {
                    return;
                }
                intent = new Intent("rfid_read_tag_action");
                intent.putExtra("rfid_epc", tagData.epc);
                intent.putExtra("RFID_ADDRESS_EXTRA", tagData.offset);
                intent.putExtra("RFID_COUNT_EXTRA", tagData.length);
                sendIntent(intent);
                break;
            }

            case GET_ALL_FOUNDED:
            case READ_ALL: {
                if (!connected) {
                    Exception e = new Exception("not connected");
                    notifyError(e);
                    return;
                }
                // The value's content is ignored: it only has to be non-null for the read-all
                // broadcast to go out, and a null value sends nothing.
                if (value != null) {
                    log.logInfo("sended command READ_ALL with packedID: " + packIdCounter);
                    intent = new Intent("rfid_read_all_action");
                    sendIntent(intent);
                }
                break;
            }

            case STOP_SCAN: {
                if (!connected) {
                    Exception e = new Exception("not connected");
                    notifyError(e);
                    return;
                }
                if (value == null) {
                    return;
                }
                // True closes the scan: with at least one found tag the counter is raised first
                // and the new number reported, so a counter of 2 becomes 3 and MODE_PACK_ID data
                // with packId "3" is sent; with no tags nothing is reported. False clears
                // foundTags instead, and true leaves it filled.
                if (value.type.equals(Value.typeOf.TYPE_BOOL)) {
                    log.logInfo("stop_scan: " + value.asBoolean());
                    if (value.asBoolean()) {
                        if (!foundTags.isEmpty()) {
                            int currentId = packIdCounter + 1;
                            packIdCounter = currentId;

                            log.logInfo("send packageID: " + currentId);
                            notifyData(new RfidData(String.valueOf(currentId), RfidData.mode.MODE_PACK_ID));
                        } else {
                            log.logInfo("tags is empty");
                        }
                    } else {
                        foundTags.clear();
                    }
                }
                // The stop broadcast goes out for any non-null value, boolean or not, with the
                // flag under set_enable.
                intent = buildIntent("rfid_stop_scan_action", paramNames.get(param), value);
                sendIntent(intent);

                break;
            }

            case WRITE: {
                if (!connected) {
                    Exception e = new Exception("not connected");
                    notifyError(e);
                    return;
                }

                // The write carries the EPC, the memory bank under the address extra, the offset
                // under the area extra, a fixed count of 3 and the user data as content.
                intent = new Intent("rfid_write_action");
                RfidReaderCommand.TagParams tagData = command.tagData;
                if (tagData == null) {
                    Exception e = new Exception("no data");
                    notifyError(e);
                    return;
                }
                log.logInfo(tagData.toString());
                intent.putExtra("rfid_epc", tagData.epc);
                intent.putExtra("RFID_ADDRESS_EXTRA", tagData.memBank);
                intent.putExtra("RFID_COUNT_EXTRA", 3);
                intent.putExtra("RFID_AREA_EXTRA", tagData.offset);
                intent.putExtra("RFID_CONTENT_EXTRA", tagData.userData);
                sendIntent(intent);
            }
        }

    }

    /**
     * Every outgoing intent is addressed to the service package, carries this app's package name
     * under extra_reply and skips stopped packages; because extra_reply is always added, getExtras
     * is non-null for the log line.
     */
    public final void sendIntent(Intent intent) {
        intent.setPackage(getServicePackage());
        intent.putExtra("extra_reply", activity.getPackageName());
        intent.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);

        activity.sendBroadcast(intent);
        log.logInfo(intent.toString());
        log.logInfo(intent.getExtras().toString());
    }
    //endregion

    //--------------------------------------------------------------------------------------------
    //region BroadcastReceivers
    //--------------------------------------------------------------------------------------------
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        // Single receiver for all reply actions; after the action-specific handling, an
        // extra_error on any action, including actions not listed, is reported as an additional
        // error.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                log.logInfo("rfid receiver: action - " + action);

                switch (action) {
                    case "rfid_read_all_action": {
                        if (intent.hasExtra("userdata")) {
                            String userData = intent.getStringExtra("userdata");
                            notifyData(new RfidData(userData, RfidData.mode.MODE_READ_ALL));
                        }

                        break;
                    }

                    case "rfid_tag_action": {
                        log.logInfo("rfid action: " + action + " (" + intent.toString() + ")");
                        // Checked in the order epc, extra_success, timeout, so a tag report never
                        // also updates the connection state.
                        if (intent.hasExtra("epc")) {
                            synchronized (tagLock) { // Устанавливаем блокировку
                                String epc = intent.getStringExtra("epc");
                                String tid = intent.getStringExtra("tid");
                                log.logInfo("rfid receiver: got tag EPC " + epc);

                                // Tags carrying user data answer a read and are passed on as
                                // MODE_READ with the data in content; they are not added to
                                // foundTags, so they do not count toward a package.
                                if (intent.hasExtra("userdata")) {
                                    String userData = intent.getStringExtra("userdata");
                                    log.logInfo("UserData from RFID: " + userData);
                                    RfidData data = new RfidData(epc, RfidData.mode.MODE_READ);
                                    data.content = userData;
                                    notifyData(data);
                                } else {
                                    log.logInfo("new tag with EPC: " + epc);
                                    RfidData data = new RfidData(epc, RfidData.mode.MODE_TAG);
                                    foundTags.put(epc, data);
                                    notifyData(data);
                                }
                            } // Освобождаем блокировку
                        } else if (intent.hasExtra("extra_success")) {
                            log.logInfo("receive success");
                            // A missing flag counts as false, so this reply can also drop the
                            // connection.
                            connected = intent.getBooleanExtra("extra_success", false);
                            if (connected) {
                                // Connection success is signalled as MODE_SETS data with success
                                // true and no content.
                                notifyData(new RfidData(RfidData.mode.MODE_SETS));
                            } else {
                                String extra = intent.getStringExtra("RFID_WRITE_ERROR_EXTRA");
                                if (extra == null) {
                                    extra = "RFID connection unknown error";
                                }
                                Exception e = new Exception(extra);
                                notifyError(e);
                            }
                        } else if (intent.hasExtra("timeout")) {
                            log.logInfo("receive timeout");
                            // Timeouts are reported as MODE_SETS data with content "timeout" and
                            // success false, told apart from connection success only by those
                            // fields.
                            RfidData data = new RfidData("timeout", RfidData.mode.MODE_SETS);
                            notifyData(data);
                        }
                        break;
                    }
                    case "rfid_write_action": {
                        String extra = intent.getStringExtra("RFID_WRITE_ERROR_EXTRA");
                        // A write counts as successful unless the service sent a non-empty error
                        // text, which then becomes content.
                        RfidData data = new RfidData(RfidData.mode.MODE_WRITE);
                        if (extra != null && !extra.isEmpty()) {
                            data.content = extra;
                            data.success = false;
                        }

                        notifyData(data);
                        break;
                    }

                    case "rfid_reader": {
                        if (intent.hasExtra("rfid_power_level")) {
                            // Power-level replies become MODE_SETS data with powerLevel set, or -1
                            // if the extra holds no integer.
                            int level = intent.getIntExtra("rfid_power_level", -1);
                            RfidData data = new RfidData(level);
                            notifyData(data);
                        }
                        break;
                    }
                }

                if (intent.hasExtra("extra_error")) {
                    String extra_error = intent.getStringExtra("extra_error");
                    Exception e = new Exception(extra_error);
                    notifyError(e);
                }
            }
        }
    };
    //endregion

}
