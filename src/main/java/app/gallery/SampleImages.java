package app.gallery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sample input images bundled with the application assets.
 */
public class SampleImages {

    /**
     * An image entry, consists of a main and a thumbnail path.
     */
    public static class ImageEntry {

        // Relative, full path to an image, inside the app assets.
        public final String imagePath;

        // Relative, full path to a thumbnail of an image, inside the app assets.
        public final String thumbImagePath;

        /**
         * Creates an {@link ImageEntry} object.
         *
         * @param imagePath a relative, full path to an image, inside the app assets.
         * @param thumbImagePath a relative, full path to a thumbnail of an image, inside the app assets.
         */
        public ImageEntry(String imagePath, String thumbImagePath) {
            // Empty strings are rejected like null, so every entry names both an image asset and a
            // thumbnail asset.
            if (imagePath == null || imagePath.equals("")) {
                throw new IllegalArgumentException("imagePath has to be provided.");
            }
            if (thumbImagePath == null || thumbImagePath.equals("")) {
                throw new IllegalArgumentException("thumbImagePath has to be provided.");
            }

            this.imagePath = imagePath;
            this.thumbImagePath = thumbImagePath;
        }
    }

    // A list of available sample images.
    public static final List<ImageEntry> images = Collections.unmodifiableList(new ArrayList<ImageEntry>() {{
        // Each thumbnail uses its image path with "_t" before the extension. The list is
        // unmodifiable, so adding entries at runtime throws.
        add(new ImageEntry("input_img/eye-1234043.jpg", "input_img/eye-1234043_t.jpg"));
        add(new ImageEntry("input_img/oxeye-daisy-538024.jpg", "input_img/oxeye-daisy-538024_t.jpg"));
        add(new ImageEntry("input_img/helix-nebula-11155_1920.jpg", "input_img/helix-nebula-11155_1920_t.jpg"));
        add(new ImageEntry("input_img/heart-1213481_1920.jpg", "input_img/heart-1213481_1920_t.jpg"));
        add(new ImageEntry("input_img/sun-11582_1920.jpg", "input_img/sun-11582_1920_t.jpg"));
        add(new ImageEntry("input_img/man-1455433.jpg", "input_img/man-1455433_t.jpg"));
    }});

    /**
     * @return relative, full path to the default sample image asset.
     */
    public static String getDefaultImagePath() {
        // This must match the first entry's image path; change both together.
        return "input_img/eye-1234043.jpg";
    }
}
