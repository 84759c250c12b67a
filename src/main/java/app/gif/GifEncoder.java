package app.gif;

/**
 * Creator of GIF files.
 */
public interface GifEncoder {
}
