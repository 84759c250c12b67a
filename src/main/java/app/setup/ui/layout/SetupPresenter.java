package app.setup.ui.layout;

import androidx.annotation.NonNull;

import ui.scene.SceneNode;
import app.render.geometry.Geometry;
import app.render.gl.Renderer;

/**
 * Holds user interface of setup mode.
 */
public class SetupPresenter extends SceneNode<Geometry, Renderer<Geometry>> implements SetupAdsView {

    /**
     * Model of setup user interface.
     */
    public final SetupLayout uiModel;

    /**
     * Initializes {@code SetupPresenter}.
     *
     * @param uiModel model of the ui for setup mode.
     * @throws IllegalArgumentException if {@code uiModel} is null.
     */
    public SetupPresenter(@NonNull final SetupLayout uiModel) {

        // Checked before adding to children, so a null model never enters the scene graph. The
        // model is the only child this constructor adds.
        if (uiModel == null) {
            throw new IllegalArgumentException("uiModel cannot be null.");
        }
        this.uiModel = uiModel;

        children.add(this.uiModel);
    }

}
