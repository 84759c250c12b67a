package ads.loader;

/** Specifies an object to inform of an event result. */
public interface Callback<T> {

    /**
     * Provides an object to the listener to process its result.
     *
     * @param result The object processed by the raiser.
     */
    void onResult(T result);
}
