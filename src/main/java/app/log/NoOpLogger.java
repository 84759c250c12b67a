/*
 * Logger implementation whose every method ignores its arguments, so log calls produce no output.
 */
package app.log;

public class NoOpLogger implements Logger {

    @Override
    public void logDebug(String TAG, String message) {
        // No-op!
    }

    @Override
    public void logDebugError(String TAG, String reason, Throwable throwable) {
        // No-op!
    }

    @Override
    public void logInfo(String TAG, String message) {
        // No-op!
    }

    @Override
    public void logInfoError(String TAG, String reason, Throwable throwable) {
        // No-op!
    }

    @Override
    public void logWarning(String TAG, String message) {
        // No-op!
    }
}
