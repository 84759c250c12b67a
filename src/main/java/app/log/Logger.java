/*
 * Logging contract with debug, info and warning levels; the debug and info Error variants also
 * carry a reason and a throwable.
 */
package app.log;

/**
 * Writes debug, info and warning messages; NoOpLogger discards them.
 */
public interface Logger {

    void logDebug(String TAG, String message);

    void logDebugError(String TAG, String reason, Throwable throwable);

    void logInfo(String TAG, String message);

    void logInfoError(String TAG, String reason, Throwable throwable);

    void logWarning(String TAG, String message);
}
