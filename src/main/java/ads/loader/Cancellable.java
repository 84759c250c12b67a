package ads.loader;

/** Exposes access to monitor if an object operation was cancelled. */
public interface Cancellable {

    /** Gets a value indicating whether the operation was cancelled. */
    boolean isCancelled();
}
