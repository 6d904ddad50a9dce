package ru.altato.generalservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the general service app "ru.altato.generalservice" (scanner, RFID reader, keyboard,
 * licence, heartbeat, serial) that the driver drives by broadcasts, and for the button-assignment
 * client "sw.programme.adcclient" (it keeps the settings file the driver sets and writes it back
 * when asked). Registered in the same process under Robolectric, it answers each
 * request (one that carries "extra_reply") as the service would, from what its caller gives: the
 * barcodes to scan, the tags in the field, the keys pressed. Its licence answer is always a
 * refusal.
 */
public final class ServiceStandIn extends BroadcastReceiver {
    public final Context context;

    public boolean scannerEnabled = false;
    public String symbology = "";
    public String scanMode = "";
    public String alternativeScanControl = "";
    public final ArrayDeque<Object[]> barcodes = new ArrayDeque<>();

    public boolean keyboardEnabled = false;

    public boolean rfidEnabled = false;
    public int powerLevel = 20;
    public String searchMode = "";
    // EPC -> {TID, user data}
    public final Map<String, String[]> tags = new LinkedHashMap<>();

    public boolean answerPing = true;
    public int pings = 0;
    public String serial = "";

    // the button-assignment client's settings, as the driver last set them
    public String buttonAssignment = "[]";

    private static final String SET_BUTTONS = "sw.programme.adcclient.SetSettingButtonAssignment";
    private static final String GET_BUTTONS = "sw.programme.adcclient.GetSettingButtonAssignment";

    private ServiceStandIn(Context context) {
        this.context = context;
    }

    public static ServiceStandIn install(Context context) {
        ServiceStandIn service = new ServiceStandIn(context);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"barcode_reader", "keyboard", "rfid_reader", "rfid_read_tag_action",
                "rfid_read_all_action", "rfid_stop_scan_action", "rfid_write_action", "get_license", "ping",
                "get_serial", SET_BUTTONS, GET_BUTTONS}) {
            filter.addAction(action);
        }
        context.registerReceiver(service, filter, Context.RECEIVER_EXPORTED);
        new File(Environment.getExternalStorageDirectory(), "ADC/Settings").mkdirs();
        return service;
    }

    public void uninstall() {
        context.unregisterReceiver(this);
    }

    public void queueBarcode(String barcode, int symbologyCode) {
        barcodes.add(new Object[]{barcode, symbologyCode});
    }

    public void putTag(String epc, String tid, String userData) {
        tags.put(epc, new String[]{tid, userData});
    }

    // a key press on the device's keyboard
    public void pressKey(int keyCode) {
        if (keyboardEnabled)
            context.sendBroadcast(new Intent("keyboard").putExtra("extra_key_event", new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
    }

    // the RFID trigger: pressed starts a scan, released stops it
    public void trigger(boolean pressed) {
        context.sendBroadcast(new Intent(pressed ? "com.spd.action.start_uhf" : "com.spd.action.stop_uhf"));
    }

    // the pistol key as the key-mapping manager reports it
    public void pistolKey(int action) {
        context.sendBroadcast(new Intent("com.eltalia.keymappingmanager.SEND_KEY_EVENT")
                .putExtra("KeyCode_Data", new KeyEvent(action, 545)));
    }

    // an extra the driver sends as int, boolean or String
    private static String value(Bundle extras, String key) {
        return String.valueOf(extras.get(key));
    }

    // the button-assignment client keeps the settings file the driver wrote and writes it back on request
    private void buttonAssignment(String action) {
        File file = new File(Environment.getExternalStorageDirectory(), "ADC/Settings/ButtonAssignment.json");
        try {
            if (action.equals(SET_BUTTONS))
                buttonAssignment = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            else
                Files.write(file.toPath(), buttonAssignment.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (intent.getAction().startsWith("sw.programme.adcclient.")) {
            buttonAssignment(intent.getAction());
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey("extra_reply"))
            return;
        switch (intent.getAction()) {
            case "barcode_reader":
                if (extras.containsKey("set_enable"))
                    scannerEnabled = extras.getBoolean("set_enable");
                if (extras.containsKey("set_symbology"))
                    symbology = value(extras, "set_symbology");
                if (extras.containsKey("set_scan_mode"))
                    scanMode = value(extras, "set_scan_mode");
                if (extras.containsKey("set_alternative_scan_control"))
                    alternativeScanControl = value(extras, "set_alternative_scan_control");
                if (extras.containsKey("get_symbology"))
                    reply(new Intent("barcode_reader").putExtra("symbology", symbology));
                if (extras.containsKey("set_soft_trigger") && scannerEnabled && !barcodes.isEmpty()) {
                    Object[] barcode = barcodes.poll();
                    reply(new Intent("barcode_reader").putExtra("extra_barcode", (String) barcode[0])
                            .putExtra("extra_barcode_len", ((String) barcode[0]).length())
                            .putExtra("extra_barcode_type", (int) barcode[1]));
                }
                break;
            case "keyboard":
                if (extras.containsKey("set_enable"))
                    keyboardEnabled = extras.getBoolean("set_enable");
                break;
            case "rfid_reader":
                if (extras.containsKey("set_enable")) {
                    rfidEnabled = extras.getBoolean("set_enable");
                    if (rfidEnabled)
                        reply(new Intent("rfid_tag_action").putExtra("extra_success", true));
                }
                // the reader keeps its level when asked for one out of range (-1 = not set)
                if (extras.containsKey("set_rfid_power_level") && Integer.parseInt(value(extras, "set_rfid_power_level")) >= 0)
                    powerLevel = Integer.parseInt(value(extras, "set_rfid_power_level"));
                if (extras.containsKey("set_rfid_tag_search_mode"))
                    searchMode = value(extras, "set_rfid_tag_search_mode");
                if (extras.containsKey("get_rfid_power_level"))
                    reply(new Intent("rfid_reader").putExtra("rfid_power_level", powerLevel));
                break;
            case "rfid_stop_scan_action":
                if (rfidEnabled && "false".equals(value(extras, "set_enable"))) {
                    for (Map.Entry<String, String[]> tag : tags.entrySet())
                        reply(new Intent("rfid_tag_action").putExtra("epc", tag.getKey()).putExtra("tid", tag.getValue()[0]));
                }
                break;
            case "rfid_read_tag_action": {
                String epc = extras.getString("rfid_epc");
                if (tags.containsKey(epc))
                    reply(new Intent("rfid_tag_action").putExtra("epc", epc).putExtra("tid", tags.get(epc)[0])
                            .putExtra("userdata", tagsXml(epc)));
                break;
            }
            case "rfid_read_all_action":
                reply(new Intent("rfid_read_all_action").putExtra("userdata", tagsXml(null)));
                break;
            case "rfid_write_action": {
                String[] tag = tags.get(extras.getString("rfid_epc"));
                if (tag != null) {
                    tag[1] = extras.getString("RFID_CONTENT_EXTRA");
                    reply(new Intent("rfid_write_action"));
                } else {
                    reply(new Intent("rfid_write_action").putExtra("RFID_WRITE_ERROR_EXTRA", "tag not found"));
                }
                break;
            }
            case "get_license":
                reply(new Intent("get_license").putExtra("extra_error", "no licence for this device"));
                break;
            case "ping":
                pings++;
                if (answerPing)
                    reply(new Intent("pong"));
                break;
            case "get_serial":
                reply(new Intent("serial").putExtra("extra_serial", serial));
                break;
        }
    }

    // the tags' data as the service gives it: one tag element a tag (all tags when epc is null)
    private String tagsXml(String epc) {
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='utf-8' standalone='no' ?><tags>");
        for (Map.Entry<String, String[]> tag : tags.entrySet()) {
            if (epc == null || epc.equals(tag.getKey()))
                xml.append("<tag epc=\"").append(tag.getKey()).append("\" tid=\"").append(tag.getValue()[0])
                        .append("\" user=\"").append(tag.getValue()[1]).append("\" />");
        }
        return xml.append("</tags>").toString();
    }

    private void reply(Intent intent) {
        context.sendBroadcast(intent);
    }
}
