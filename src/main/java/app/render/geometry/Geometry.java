package app.render.geometry;

/**
 * \brief Marker for geometry data which can be drawn by a {@link app.render.gl.Renderer}.
 * */
public interface Geometry {
}
