/*
 * Connects a keyboard event source to the reader callback through broadcasts. Settings go out as
 * an Intent with action "keyboard", aimed at getServicePackage() and carrying this app's package
 * for replies. Key events come back on the same action through a receiver and reach notifyData.
 * Call start before expecting events; it registers the receiver and sends enable=true. close
 * unregisters the receiver.
 */
package keyboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.util.AppUtils;

import readers.PackageNames;
import readers.PackageNames.ReaderCallback;

import java.util.LinkedHashMap;

import ru.altato.mobileDriver.Logger;
import ru.altato.mobileDriver.utility.reader.Value;
import ru.altato.mobileDriver.utility.reader.keyboardReader.KeyboardReaderParams;

public final class KeyboardReader extends PackageNames {

    public Activity activity;
    public Logger log;
    /**
     * Maps each parameter to the name used in its "set_" extra key; only KEYBOAR_EVENT_ON is
     * registered, as "enable".
     */
    public LinkedHashMap<KeyboardReaderParams, java.lang.String> settingNames;
    public KeyboardReader(Activity activity, ReaderCallback callback){
        super(activity, callback);
        this.activity = activity;
        log = Logger.getInstance(activity);
        settingNames = new LinkedHashMap<>();
        settingNames.put(KeyboardReaderParams.KEYBOAR_EVENT_ON, "enable");
    }

    @Override
    public void get(Object parameters) {
        KeyboardReaderSettings settings = (KeyboardReaderSettings)parameters;

    }

    @Override
    public boolean start() {
        // The receiver is registered before the enable broadcast, so events sent in reply are not
        // missed.
        AppUtils.registerReceiver(activity, receiver, new IntentFilter("keyboard"));
        applySettings(new KeyboardReaderSettings(new Value(Boolean.TRUE, Value.typeOf.TYPE_BOOL)));
        return true;
    }

    @Override
    public void set(Object parameters) {
        applySettings((KeyboardReaderSettings) parameters);
    }

    @Override
    public boolean close() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // that case is logged and reported as false.
            activity.unregisterReceiver(receiver);
        }
        catch (Exception ex){
            log.logErrorWithCause(ex.getMessage(), ex);
            return false;
        }
        return true;
    }


    /**
     * Builds the extra key from the mapped name and types the extra by the value's type. Example:
     * KEYBOAR_EVENT_ON with a true bool sends "set_enable"=true. An unmapped parameter gives a
     * null name, so the key becomes "set_null".
     */
    public void applySettings(KeyboardReaderSettings settings)
    {
        KeyboardReaderParams parameter = settings.params;
        Value parameterValue = settings.value;
        java.lang.String parameterName = settingNames.get(parameter);
        log.logInfo("keyboard reader set settings: " + parameterName);
        Intent intent = new Intent("keyboard");

        switch (parameterValue.type) {
            case TYPE_STRING: intent.putExtra("set_" + parameterName, parameterValue.text);
                break;
            case TYPE_INTEGER: intent.putExtra("set_" + parameterName, parameterValue.asInteger());
                break;
            case TYPE_BOOL: intent.putExtra("set_" + parameterName, parameterValue.asBoolean());
                break;
            // Other value types add no setting extra, but the broadcast is still sent with the
            // reply package.
            default:
                break;
        }
        intent.setPackage(getServicePackage());
        intent.putExtra("extra_reply", activity.getPackageName());
        activity.sendBroadcast(intent);
    }

    public BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            java.lang.String action = intent.getAction();
            // Requires the key event extra, so outgoing setting intents, which share the action
            // but lack it, are ignored.
            if ((action != null) && (action.equals("keyboard")) && (intent.hasExtra("extra_key_event")))
            {
                android.view.KeyEvent keyEvent = (android.view.KeyEvent)intent.getParcelableExtra("extra_key_event");
                notifyData(keyEvent);
            }
        }
    };
}
