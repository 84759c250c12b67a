package app.shared.camera;

/**
 * Gives access to the application component.
 */
public interface ComponentProvider {
    /**
     * Returns the application component.
     */
    AppComponent getComponent();
}
