package app.render.batch;

import com.evdenor.corelibrary.common.Rectangle;
import ui.scene.Camera;

/**
 * Contains parameters for rendering.
 * When constructing new instances be sure to set all fields to non-null value.
 */
public class RenderState {

    /**
     * Texture camera.
     */
    public Camera texture;

    /**
     * Zoom to be applied to texture.
     */
    public float zoom;

    /**
     * Offset from lerped texture. Must be length of 2.
     */
    public float[] offset = new float[] {0, 0};

    /**
     * Clipping rectangle.
     */
    public Rectangle clipRect;

    /**
     * Bounding rectangle.
     */
    public Rectangle bounds;

    /**
     * Positions returned from tessellation.
     */
    public float[][] positions;

    /**
     * Texture coordinates returned from tessellation.
     */
    public float[][] texCoords;
}
