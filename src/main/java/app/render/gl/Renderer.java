package app.render.gl;

import ui.scene.Camera;
import app.render.geometry.Geometry;

/**
 * \brief Defines a renderer interface. It is used to initialize and draw a different kind of
 * data to the OpenGL context by setting buffers on it and issuing draw calls.
 *
 * \see Geometry
 */
public interface Renderer<TGeometry extends Geometry> {

    /**
     * Prepares the renderer and its shader programs.
     * */
    void prepare();

    /**
     * Bind the current shader.
     * */
    void bind();

    /**
     * Undoes what bind set, once the node and its children are drawn.
     * */
    void unbind();

    /**
     * Sets the {@link Camera} to be used for projection and viewport.
     *
     * \param projectionParameters [in] The {@link Camera} to be used for projection.
     * */
    void setProjection(Camera projectionParameters);

    /**
     * Draws the passed geometry.
     *
     * \param modelMatrix [in] The modelMatrix to use during rendering.
     * \param geometry [in] The geometry to render.
     */
    void draw(float[] modelMatrix, TGeometry geometry);
}
