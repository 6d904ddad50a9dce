package receivers;

import android.content.BroadcastReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * Receiver of the service's replies; the request and reply actions are kept by name.
 */
public abstract class IntentReceiver extends BroadcastReceiver {
    /**
     * Both maps use the same key, so a request action and its reply action are found by one name.
     */
    public static final Map<String, String> requestActions = new HashMap<>();
    public static final Map<String, String> replyActions = new HashMap<>();

    static {
        // the device serial
        requestActions.put("intent", "get_serial");
        replyActions.put("intent", "serial");
    }
}
