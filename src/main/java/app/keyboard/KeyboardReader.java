/*
 * Drives a keyboard input source over broadcasts. start registers a receiver for incoming key
 * events and then sends an enable request. applySettings turns each request into a
 * package-targeted broadcast, and close unregisters the receiver. Incoming broadcasts carrying a
 * key event are passed on to onKeyEvent.
 */
package app.keyboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import app.util.AppUtils;

import reader.AppInfo;

import reader.ReaderEvents;

import text.ExtraNameFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.altato.mobileDriver.Logger;
import ru.altato.mobileDriver.utility.reader.Value;
import ru.altato.mobileDriver.utility.reader.keyboardReader.KeyboardReaderParams;

public class KeyboardReader extends AppInfo
{
	public Logger scanner;
	public Context context;
	public Map<KeyboardReaderParams, String> settingNames;


	@Override
	public void applySettings(Object params)
	{
		// Any argument that is not a KeyboardRequest fails here with a ClassCastException.
		applySettings((KeyboardRequest) params);
	}


	public KeyboardReader(Activity context, ReaderEvents.ErrorListener errorListener)
	{
		super( context, errorListener);
		this.context = context;
		scanner = Logger.getInstance(context);
		// Only KEYBOAR_EVENT_ON has a setting name, so for any other parameter applySettings looks
		// up null.
		Map<KeyboardReaderParams, String> map = new LinkedHashMap<>();
		map.put(KeyboardReaderParams.KEYBOAR_EVENT_ON, "enable");
		settingNames = map;
	}





	public void applySettings(KeyboardRequest request)
	{
		KeyboardReaderParams p = request.params;
		Value v = request.value;
		String name = settingNames.get(p);
		scanner.log("keyboard reader set settings: " + name);
		Intent i = new Intent("keyboard");
		// the ordinal of the value's type selects how the extra is written
		switch (v.type.ordinal())
		{
			// Ordinals 1, 2 and 3 write the raw data, an int or a boolean; any other ordinal still
			// sends the broadcast, but with no setting extra.
			case 1:
				i.putExtra(ExtraNameFormatter.concat("set_", name), v.data);
				break;
			case 2:
				i.putExtra(ExtraNameFormatter.concat("set_", name), v.asInt());
				break;
			case 3:
				i.putExtra(ExtraNameFormatter.concat("set_", name), v.asBoolean());
				break;
		}
		// The broadcast reaches only the target package and carries this app's package name under
		// extra_reply.
		i.setPackage(AppInfo.getTargetPackage());
		i.putExtra("extra_reply", context.getPackageName());
		context.sendBroadcast(i);
	}


	@Override
	public void get(Object params)
	{
		// reading is not supported; only the request type is checked
		KeyboardRequest request = (KeyboardRequest) params;
	}

	@Override
	public boolean start()
	{
		// The receiver is registered before the enable request goes out, so it is in place when
		// key events start arriving; start returns true without checking either step.
		AppUtils.registerReceiver(context, keyEventReceiver, new IntentFilter("keyboard"));
		KeyboardRequest r = new KeyboardRequest(KeyboardReaderParams.KEYBOAR_EVENT_ON, new Value(Boolean.TRUE, Value.typeOf.TYPE_BOOL));
		applySettings(r);
		return true;
	}

	@Override
	public boolean close()
	{
		try
		{
			// Unregistering a receiver that is not registered throws; that is logged and reported
			// as false.
			context.unregisterReceiver(keyEventReceiver);
			return true;
		}
		catch (Exception e)
		{
			scanner.error(e.getMessage(), e);
			return false;
		}
	}


	public BroadcastReceiver keyEventReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Only intents with action keyboard that carry an extra_key_event are handled; all
			// others are ignored.
			if (action != null && action.equals("keyboard") && intent.hasExtra("extra_key_event"))
			{
				KeyEvent event = intent.getParcelableExtra("extra_key_event");
				KeyboardReader.this.onKeyEvent(event);
			}
		}
	};

}
