package app.render.batch;

import com.evdenor.corelibrary.common.Rectangle;
import ui.scene.Camera;

/**
 * Texture and all the params that are used to draw it.
 * When constructing new texture frame make sure all fields are set to non-null values.
 */
public class TextureFrame {

    /**
     * Texture. Must be non-null.
     */
    public Camera texture;

    /**
     * Bounds. Must be non-null.
     */
    public Rectangle bounds;

    /**
     * Scale to be applied during drawing.
     */
    public float scale;
}
