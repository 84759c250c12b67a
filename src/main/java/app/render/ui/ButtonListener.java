package app.render.ui;

/**
 * Receives clicks from any Button2 node.
 */
public interface ButtonListener {
    /**
     * Called when the button is clicked.
     */
    void onClick(Button2 component);
}
