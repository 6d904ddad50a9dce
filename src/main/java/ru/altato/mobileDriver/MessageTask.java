/*
 * Runnable that is posted to a Handler and casts its three Object slots to the types the chosen
 * branch expects. Kind 0 runs a symbology timeout on a scanner, using a Timer and a callback. Any
 * other kind shows a string as a short toast and in an FtpTestActivity status line;
 * showErrorFromIntent posts it with kind 1.
 */
package ru.altato.mobileDriver;

import android.content.Context;
import android.widget.Toast;

import java.util.Timer;

import ru.altato.mobileDriver.tests.FtpTestActivity;

public final class MessageTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object extra;
    public final Object data;

    public MessageTask(Object owner, Object extra, Object data, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
        this.data = data;
    }

   @Override
    public final void run() {
        // A slot that holds the wrong type fails with ClassCastException when run() executes, not
        // when the task is built.
        switch (this.kind) {
            case 0:
                ScancodeBarcodeScannerCPT scanner = (ScancodeBarcodeScannerCPT) this.owner;
                Timer timer = (Timer) this.extra;
                ScancodeBarcodeScannerCPT.SymbologyCallback callback = (ScancodeBarcodeScannerCPT.SymbologyCallback) this.data;
                scanner.runSymbologyTimeout(timer, callback);
                break;
            default:
                // показ сообщения об ошибке во всплывающем окне и в строке статуса
                FtpTestActivity activity = (FtpTestActivity) this.owner;
                Context context = (Context) this.extra;
                String message = (String) this.data;
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                activity.statusView.setText(message);
                break;
        }
    }
}
