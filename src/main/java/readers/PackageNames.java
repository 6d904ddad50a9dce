package readers;

import android.app.Activity;

import events.CallbackEvent;

/**
 * Base of the readers: the service package they talk to, their activity and the callback that
 * gets their data, errors and settings.
 */
public abstract class PackageNames {

    /**
     * Gets what a reader reports through notifyData, notifyError and notifySettings.
     */
    public interface ReaderCallback<D, S> {
        void onData(CallbackEvent<D> e);

        void onError(Exception e);

        void onSettings(S s);
    }

    public final Activity context;
    /**
     * Raw type: data and settings of any type pass through unchecked; a null callback makes every
     * notify call throw.
     */
    private final ReaderCallback events;

    public PackageNames(Activity context, ReaderCallback readerCallback) {
        this.context = context;
        this.events = readerCallback;
    }

    // the general service app that does the device work
    public static String getServicePackage() {
        return "ru.altato.generalservice";
    }

    /**
     * Opening is starting, so a subclass that overrides start changes what open returns.
     */
    public boolean open() {
        return start();
    }

    public boolean start() {
        return true;
    }

    public abstract boolean close();

    // a query to the device
    public void get(Object query) {
    }

    // a command to the device
    public void set(Object command) {
        // Every command goes to perform, which does nothing unless a subclass overrides it.
        perform(command);
    }

    public void perform(Object command) {
    }

    public void notifyData(Object data) {
        // Each call wraps the data in a new event.
        events.onData(new CallbackEvent<>(data));
    }

    public void notifyError(Exception e) {
        events.onError(e);
    }

    public void notifySettings(Object settings) {
        events.onSettings(settings);
    }
}
