package app.photo.description;

import com.studio.common.util.Loadable;

/**
 * Provides access to inner and outer images for photo wallpaper with photo description.
 */
public interface ImageSource extends Loadable {
}
