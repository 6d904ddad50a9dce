/*
 * Either shows message in an alert dialog with an OK button, for kinds 0 and 1 with an Activity
 * target, or appends it to a Logger's list adapter for any other kind. Being a Runnable, it can be
 * posted to the UI thread, where Android requires dialogs and adapters to be touched.
 */
package ru.altato.mobileDriver.tests;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import ru.altato.mobileDriver.Logger;

public final class MessageRunnable implements Runnable {
    public final Object target;
    public final String message;
    public final int kind;

    public MessageRunnable(Object target, String message, int kind) {
        this.kind = kind;
        this.target = target;
        this.message = message;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
            case 1: {
                Activity activity = (Activity) target;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
                break;
            }
            default: {
                Logger logger = (Logger) target;
                // The log is capped by wiping: once the adapter holds 1024 or more entries it is
                // cleared entirely, so the new message starts a list of one.
                if (logger.adapter.getCount() >= 1024) {
                    logger.adapter.clear();
                }
                logger.adapter.add(message);
                logger.adapter.notifyDataSetChanged();
                if (logger.listener != null) {
                    logger.listener.onDone();
                }
                break;
            }
        }
    }
}
