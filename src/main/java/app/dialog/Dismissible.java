package app.dialog;

/**
 * Content view that is dismissed together with its inner dialog.
 */
public interface Dismissible {

    /**
     * Called when dismissing the inner dialog.
     */
    void dismiss();

}
