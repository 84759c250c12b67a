package app.dialog;

/**
 * Factory for inner dialogs creation
 */
public interface DialogFactory {
}
