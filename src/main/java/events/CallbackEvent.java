package events;

/**
 * Data a reader hands to its callback.
 */
public final class CallbackEvent<T> {
    /**
     * Final, so an event keeps the same data reference for its whole life, null included.
     */
    public final T data;

    public CallbackEvent(T data) {
        this.data = data;
    }
}
