package app.dialog;

/**
 * Handle for inner dialog control
 */
public interface DialogHandle {
}
