package app.render.ui;

/**
 * Receives clicks from any Button node.
 */
public interface ButtonListener {
    /**
     * Called when the button is clicked.
     */
    void onClick(Button component);
}
