package app.render.gl;

/**
 * \brief Marker for {@link GridRenderer}'s which draw a replaceable bitmap.
 */
public interface BitmapUpdatable extends GridRenderer {
}
