/*
 * Watches a directory for all FileObserver event types and turns each event's bit mask into
 * readable text for a listener. The constructor maps single flags to message strings. onEvent
 * tests every table flag against the mask, joins the names of the matches with spaces, and reports
 * one matching flag with that text. Exceptions thrown by the listener are caught and reported back
 * through the same listener, together with the raw mask.
 */
package ru.altato.mobileDriver.utility;

import android.os.FileObserver;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

public final class DirectoryMonitor extends FileObserver {
    public interface DirectoryListener {
        void DirectoryMonitorCallBack(int event, String path, String message);
    }

    public DirectoryListener callback = null;
    public Hashtable<Integer, String> eventNames;

    public DirectoryMonitor(String dir, DirectoryListener callback) throws IOException {
        super(dir, FileObserver.ALL_EVENTS);

        // The super call must come first, so the existence check runs after FileObserver is set
        // up. A missing directory throws IOException.
        if (!new File(dir).exists()) throw new IOException("путь не существует");

        this.callback = callback;

        this.eventNames = new Hashtable<Integer, String>();
        this.eventNames.put(FileObserver.ACCESS, "получен доступ");
        this.eventNames.put(FileObserver.ATTRIB, "изменился атрибут");
        this.eventNames.put(FileObserver.CLOSE_NOWRITE, "открыт и закрыт без изменений");
        this.eventNames.put(FileObserver.CLOSE_WRITE, "открыт изменен, сохранен и закрыт");
        this.eventNames.put(FileObserver.DELETE, "удален");
        this.eventNames.put(FileObserver.CREATE, "создан");
        this.eventNames.put(FileObserver.DELETE_SELF, "удален, слежение прекращено");
        this.eventNames.put(FileObserver.MOVED_FROM, "перемещен из папки");
        this.eventNames.put(FileObserver.MOVED_TO, "перемещен в папку");
        this.eventNames.put(FileObserver.OPEN, "открыт");
        this.eventNames.put(FileObserver.MOVE_SELF, "перемещен");
        this.eventNames.put(FileObserver.MODIFY, "в файл записаны данные");
    }

    @Override
    public void onEvent(int event, String path) {

        if (path == null) {
            return;
        }

        int main_event = 0;
        String name = "";

        // Hashtable iteration order is unspecified, so main_event is whichever matching flag comes
        // last, not necessarily the lowest. A mask with no known bits yields 0 and an empty name.
        for (Integer event_code: eventNames.keySet()) {
            if (0 != (event & event_code)) {
                String event_name = eventNames.get(event_code);
                name += (name.isEmpty() ?"" :" ") + event_name;
                main_event = event_code;
            }
        }

        try {
            if (callback != null) callback.DirectoryMonitorCallBack(main_event, path, name);
        } catch (Exception E) {
            String msg = E.getMessage();
            // If this second call also throws, the exception propagates out of onEvent.
            if (callback != null) callback.DirectoryMonitorCallBack(event, path, ((null == msg) ?"unknown error" :msg));
        }
    }
}
