package app.photo.description;

import app.util.MathUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


/**
 * Defines available sample photos.
 */
public class SampleImages {
    /**
     * Available sample images.
     */
    public static final List<SampleImage> SAMPLES = Collections.unmodifiableList(new ArrayList<SampleImage>() {{
        // The list is wrapped unmodifiable, so samples can only be added or removed here. This
        // sample uses the same file for the outer and inner image and is built mirrored.
        add(new SampleImage("samples/mona_img.dat", "samples/mona_img.dat", "samples/mona_desc.dat", "samples/mona_thumb.dat", true));
    }});

    /**
     * Represents a sample image.
     */
    public static class SampleImage {
        //region Fields
        /**
         * Path to outer image.
         */
        public final String outerImgPath;

        /**
         * Path to inner image.
         */
        public final String innerImgPath;

        /**
         * Path to the description.
         */
        public final String descriptionPath;

        /**
         * Path to the thumbnail.
         */
        public final String thumbImgPath;

        /**
         * Indicates whether to create the photo mirrored.
         */
        public final boolean isMirrored;
        //endregion

        /**
         * Creates new sample image, and validates inputs.
         *
         * @param outerImgPath Path to the outer image.
         * @param innerImgPath Path to the inner image.
         * @param descriptionPath Path to the description.
         * @param thumbImgPath Path to the thumbnail.
         * @param isMirrored Whether to mirror the image.
         */
        public SampleImage(String outerImgPath, String innerImgPath, String descriptionPath, String thumbImgPath, boolean isMirrored) {
            // All four path checks run before any field is assigned; isMirrored is a primitive and
            // needs none.
            MathUtils.checkNotNull(outerImgPath, "outerImgPath");
            MathUtils.checkNotNull(innerImgPath, "innerImgPath");
            MathUtils.checkNotNull(descriptionPath, "descriptionPath");
            MathUtils.checkNotNull(thumbImgPath, "thumbImgPath");

                this.outerImgPath = outerImgPath;
                this.innerImgPath = innerImgPath;
                this.descriptionPath = descriptionPath;
                this.thumbImgPath = thumbImgPath;
            this.isMirrored = isMirrored;
        }
    }
}
