package app.scene.main;

/**
 * Factory of the camera clash activity presenter.
 */
public interface MainPresenterFactory {
    /**
     * Creates the presenter of the given view.
     */
    MainPresenterContract create(MainView activity);
}
