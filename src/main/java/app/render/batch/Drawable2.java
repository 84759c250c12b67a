package app.render.batch;

/**
 * Marker interface.
 */
public interface Drawable2 {
}
