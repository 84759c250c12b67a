package app.scene.main;

/**
 * Factory of the camera clash activity presenter.
 */
public interface MainPresenterFactory {
}
