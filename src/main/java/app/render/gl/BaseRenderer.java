package app.render.gl;

import ui.scene.Camera;
import app.render.geometry.Geometry;

/**
 * \brief Implements generic functionality which is shared between all the {@link Renderer}'s.
 */
public abstract class BaseRenderer<TGeometry extends Geometry, TShader extends ShaderProgram>
        implements Renderer<TGeometry> {

    /**
     * Initializes the renderer.
     *
     * \param shader [in] The shader program to be used with this {@link BaseRenderer}. Can be null.
     */
    public BaseRenderer(TShader shader) {
        // The shader may be null, in which case draw sets no model matrix.
        this.shader = shader;
    }

    /**
     * Stores the projection parameters and sets the viewport to their width and height.
     *
     * \param projectionParameters [in] The projection parameters. Cannot be null.
     */
    @Override
    public void setProjection(Camera projectionParameters) {
        if (projectionParameters == null) {
            throw new IllegalArgumentException("projectionParameters cannot be null.");
        }

        // Later changes to the camera are not reflected in the viewport until setProjection is
        // called again.
        this.projectionParameters = projectionParameters;
        // The viewport is only stored here; nothing in this class passes it to OpenGL.
        this.viewport[0] = 0;
        this.viewport[1] = 0;
        this.viewport[2] = this.projectionParameters.width;
        this.viewport[3] = this.projectionParameters.height;
    }

    @Override
    public void unbind() {

    }

    @Override
    public void draw(float[] modelMatrix, TGeometry geometry) {
        // The base draw issues no draw call; it only updates the model matrix.
        if (this.shader != null) {
            this.shader.setModelMatrix(modelMatrix);
        }
    }

    @Override
    public void bind() {

    }

    /**
     * The currently used viewport parameters.
     */
    public final int[] viewport = new int[4];

    /**
     * The currently used projection parameters.
     */
    public Camera projectionParameters;

    /**
     * The shader program.
     */
    public final TShader shader;
}
