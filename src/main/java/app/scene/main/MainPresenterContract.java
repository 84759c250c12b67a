package app.scene.main;

import app.host.RenderLifecycle;

/**
 * Interface of the camera clash activity presenter.
 */
public interface MainPresenterContract extends RenderLifecycle {

}
