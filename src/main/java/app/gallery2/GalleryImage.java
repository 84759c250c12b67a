package app.gallery2;

/**
 * An image shown by a gallery holder; BitmapImage is backed by a bitmap.
 */
public interface GalleryImage {
}
