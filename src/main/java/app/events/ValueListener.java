package app.events;

/**
 * A listener that receives long values.
 */
public interface ValueListener {

    /**
     *
     * Called with a value.
     * @param value the value
     */
    void onValue(long value);

}
