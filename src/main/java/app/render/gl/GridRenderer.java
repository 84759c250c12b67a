package app.render.gl;

import app.render.geometry.GridGeometry;

/**
 * \brief Defines a {@link GridRenderer} interface. All renderers which draw a
 * {@link GridGeometry} implement this interface.
 *
 * \see GridGeometry
 */
public interface GridRenderer extends Renderer<GridGeometry> {

    /**
     * Gets the height of the rendered content.
     *
     * \return the height.
     * */
    int getHeight();

    /**
     * Gets the width of the rendered content.
     *
     * \return the width.
     * */
    int getWidth();
}
