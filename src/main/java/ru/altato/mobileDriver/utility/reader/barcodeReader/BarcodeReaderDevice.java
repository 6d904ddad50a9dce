/*
 * Drives an external barcode scanning service entirely through broadcast intents. open registers
 * the receiver for the "barcode_reader" action, enables the reader, requests a license and hands
 * the heartbeat its callback, and close undoes this. Outgoing settings travel as "set_" or "get_"
 * extras named through intentKeys, and sendRequest addresses each to the service. Replies reach
 * the receiver, which turns them into scan results or settings for notifyData and notifySettings.
 */
package ru.altato.mobileDriver.utility.reader.barcodeReader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.util.AppUtils;

import readers.PackageNames;
import readers.PackageNames.ReaderCallback;

import util.SettingsPair;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.altato.mobileDriver.General;
import ru.altato.mobileDriver.Logger;
import ru.altato.mobileDriver.utility.heartbeatService.heartbeatService;
import ru.altato.mobileDriver.utility.reader.Value;

public final class BarcodeReaderDevice extends PackageNames {
    public heartbeatService.HeartbeatCallback callback;
    public Activity activity;
    public Logger log;
    /**
     * Maps each parameter to its extra-name stem; insertion order counts, since parseSettings
     * walks it in order and keeps the last match.
     */
    public LinkedHashMap intentKeys;
    public final Object lock = new Object();
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();

                if ((action != null) && "barcode_reader".equals(action)) {
                    log.logInfo("got new action");

                    // A broadcast carrying a barcode is a scan result, anything else is a settings reply
                    if (intent.hasExtra("extra_barcode")) {
                        log.logInfo("new data from barcode reader received");
                        notifyData(BarcodeReaderDevice.parseBarcode(BarcodeReaderDevice.this, intent));
                    }
                    else {
                        log.logInfo("new settings from barcode reader received");
                        notifySettings(BarcodeReaderDevice.parseSettings(BarcodeReaderDevice.this, intent));
                    }

                }
            }
            catch (Exception e) {
                // Any failure while parsing a reply goes to notifyError instead of escaping
                // onReceive.
                notifyError(e);
            }
        }
    };

    /**
     * The callback must be a BarcodeReaderCallback, or the casts below throw ClassCastException;
     * it also gets a back-reference to this device.
     */
    public BarcodeReaderDevice(Activity activity, ReaderCallback readerCallback) {
        super(activity, readerCallback);
        // the heartbeat reports a dead service through this device
        this.callback = (BarcodeReaderCallback) readerCallback;
        ((BarcodeReaderCallback) readerCallback).reader = this;

        this.activity = activity;
        this.log = Logger.getInstance(activity);
        this.intentKeys = new LinkedHashMap<>();
        this.intentKeys.put(BarcodeReaderParams.ENABLE_READER, "enable");
        this.intentKeys.put(BarcodeReaderParams.SYMBOLOGY, "symbology");
        this.intentKeys.put(BarcodeReaderParams.SOFT_TRIGGER, "soft_trigger");
        this.intentKeys.put(BarcodeReaderParams.TRG_MODE, "scan_mode");
        this.intentKeys.put(BarcodeReaderParams.ERROR, "error");
        this.intentKeys.put(BarcodeReaderParams.ALTERNATIVE_SCAN_CONTROL, "alternative_scan_control");
    }

    @Override
    public final boolean open() {
        log.logInfo("try barcode reader device open");
        // Registered before any request goes out, so replies to the requests below have a
        // receiver.
        AppUtils.registerReceiver(activity, receiver, new IntentFilter("barcode_reader"));
        setSettings(new BarcodeReaderSettings(BarcodeReaderParams.ENABLE_READER, new Value(true, Value.typeOf.TYPE_BOOL)));
        log.logInfo("make service request with: " + General.getInstance().environment);
        // The environment is sent as its enum ordinal, so reordering that enum changes the license
        // type requested.
        sendRequest(new Intent("get_license").putExtra("extra_lic_type", General.getInstance().environment.ordinal()));
        log.logInfo("try bind heartbeat service");
        heartbeatService.getInstance(activity).setCallback(callback);

        // Returns true without checking any of the steps above.
        return true;
    }

    @Override
    public final boolean close() {
        boolean ret = false;
        try {
            // Kept in its own try so a heartbeat failure still lets the reader be disabled and the
            // receiver unregistered.
            heartbeatService.getInstance(activity).stop();
        }
        catch (Exception e) {
            Logger.getInstance(activity).logErrorWithCause("unbind heartbeatService", e);
        }
        log.logInfo("try barcode reader device close");
        try {
            // If disabling throws, unregisterReceiver is skipped and close returns false.
            setSettings(new BarcodeReaderSettings(BarcodeReaderParams.ENABLE_READER, new Value(false, Value.typeOf.TYPE_BOOL)));
            activity.unregisterReceiver(receiver);
            ret = true;
        }
        catch (Exception e) {
            log.logErrorWithCause(e.getMessage() != null ? e.getMessage() : "", e);
        }

        return ret;
    }

    @Override
    public final void get(Object obj) {
        SettingsPair<BarcodeReaderParams, Value> pair = ((BarcodeReaderSettings)obj).toPair();
        // A parameter absent from intentKeys, such as NONE, gives a null id and so the extra name
        // "get_null".
        String id = (String)intentKeys.get(pair.first);
        Value value = pair.second;
        Intent intent = new Intent("barcode_reader");
        putSettingExtra(intent, "get_", id, value);
        sendRequest(intent);
    }

    // Puts the value under prefix + id, typed according to the value's declared type
    public final void putSettingExtra(Intent intent, String prefix, String id, Value value) {
        // Example: ENABLE_READER with Value(true, TYPE_BOOL) and prefix "set_" gives a boolean
        // extra "set_enable" = true; a TYPE_INTEGER value whose text does not parse sends -1, and
        // TYPE_STRING or TYPE_UNKNOWN sends the raw text.
        switch (value.type) {
            case TYPE_BOOL: {
                intent.putExtra(prefix + id, value.asBoolean());
                break;
            }

            case TYPE_INTEGER: {
                intent.putExtra(prefix + id, value.asInteger());
                break;
            }

            default: {
                intent.putExtra(prefix + id, value.text);
            }
        }
    }

    public final void setSettings(BarcodeReaderSettings settings)
    {
        SettingsPair<BarcodeReaderParams, Value> pair = settings.toPair();
        String id = (String)intentKeys.get(pair.first);
        log.logInfo("barcode reader set settings: " + id);
        Value value = pair.second;
        Intent intent = new Intent("barcode_reader");
        putSettingExtra(intent, "set_", id, value);
        sendRequest(intent);
    }

    @Override
    public final void set(Object obj) {
        setSettings((BarcodeReaderSettings)obj);
    }

    public final void sendRequest(Intent intent) {
        // Every request is restricted to the service package and carries this app's package name
        // under "extra_reply".
        intent.setPackage(PackageNames.getServicePackage());
        intent.putExtra("extra_reply", activity.getPackageName());
        activity.sendBroadcast(intent);
    }

    // The last known key present in the intent determines the result
    public static BarcodeReaderSettings parseSettings(BarcodeReaderDevice instance, Intent intent) {
        // With no known key present the result stays NONE with empty text. Reply keys have no
        // set_/get_ prefix, and a match is read as a string extra left TYPE_UNKNOWN; an intent
        // holding both "enable" and "error" yields ERROR, as it comes later in the map.
        BarcodeReaderSettings ret = new BarcodeReaderSettings(BarcodeReaderParams.NONE);
        Iterator it = instance.intentKeys.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<BarcodeReaderParams, String> entry = (Map.Entry<BarcodeReaderParams, String>)it.next();

            if (intent.hasExtra(entry.getValue())) {
                String value = intent.getStringExtra(entry.getValue());
                ret = new BarcodeReaderSettings(entry.getKey(), new Value(value));
            }
        }

        return ret;
    }

    public static BarcodeScanResult parseBarcode(BarcodeReaderDevice instance, Intent intent) {
        BarcodeScanResult ret = new BarcodeScanResult();
        ret.barcode = intent.getStringExtra("extra_barcode");

        // A scan reply without a barcode string yields an empty barcode rather than null.
        if (ret.barcode == null) {
            ret.barcode = "";
        }

        if (intent.hasExtra("extra_barcode_type")) {
            // An extra that is present but not an int reads as the default 0, which matches NONE;
            // a code matching no constant also leaves NONE.
            int checkCode = intent.getIntExtra("extra_barcode_type", 0);
            for (BarcodeReaderSettings.symbology sbl : BarcodeReaderSettings.symbology.values()) {
                if (sbl.code == checkCode) {
                    ret.symbology = sbl;

                    break;
                }
            }
        }

        return ret;
    }
}
