/*
 * Callback told when a dialog handle's dialog has been dismissed.
 */
package app.dialog;

public interface DismissListener {
    void onDismissed(DialogHandle dialogHandle);
}
