/*
 * Converts between the EXIF orientation tag and a pair made of a rotation angle and a mirror flag.
 * isFlipped and getRotationDegrees each read TAG_ORIENTATION from the given ExifInterface and sort
 * the standard orientation values into their half of the pair. getExifOrientation goes the other
 * way and builds the tag from an angle and a flag. Tag values outside the known set make the
 * readers throw, and angles other than the four right angles make the builder throw. The
 * constructor only checks that a logger is given.
 */
package app.image.io;

import android.media.ExifInterface;

import app.log.Logger;

public class ExifOrientationHelper implements OrientationHelper {

    public ExifOrientationHelper(Logger logger) {
        if (logger == null) {
            throw new IllegalArgumentException("logger cannot be null.");
        }
    }

    public boolean isFlipped(ExifInterface exifData) {
        if (exifData == null) {
            throw new IllegalArgumentException("exifData cannot be null.");
        }

        // A file without the tag reads as ORIENTATION_UNDEFINED, which counts as not mirrored here
        // and as a 0 degree angle in getRotationDegrees.
        int orientation = exifData.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        if (orientation == ExifInterface.ORIENTATION_UNDEFINED ||
                orientation == ExifInterface.ORIENTATION_NORMAL ||
                orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                orientation == ExifInterface.ORIENTATION_ROTATE_180 ||
                orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return false;
        }
        else if (orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL ||
                orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL ||
                orientation == ExifInterface.ORIENTATION_TRANSVERSE ||
                orientation == ExifInterface.ORIENTATION_TRANSPOSE) {
            return true;
        }

        // Any tag value not matched by the two lists above ends here as an exception rather than a
        // default.
        throw new IllegalArgumentException("EXIF data orientation '" + orientation + "' is not valid.");
    }

    public int getRotationDegrees(ExifInterface exifData) {
        if (exifData == null) {
            throw new IllegalArgumentException("exifData cannot be null.");
        }

        int orientation = exifData.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        // Each mirrored orientation shares the angle of a plain rotation: FLIP_HORIZONTAL counts
        // as 0, FLIP_VERTICAL as 180, TRANSPOSE as 90 and TRANSVERSE as 270.
        if (orientation == ExifInterface.ORIENTATION_UNDEFINED ||
                orientation == ExifInterface.ORIENTATION_NORMAL ||
                orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL) {
            return 0;
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180 ||
                orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL) {
            return 180;
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                orientation == ExifInterface.ORIENTATION_TRANSPOSE) {
            return 90;
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270 ||
                orientation == ExifInterface.ORIENTATION_TRANSVERSE) {
            return 270;
        }

        throw new IllegalArgumentException("EXIF data orientation '" + orientation + "' is not valid.");
    }

    /**
     * The reverse of getRotationDegrees and isFlipped: the tag returned reads back as the same
     * angle and mirror flag.
     */
    public int getExifOrientation(int rotationDegrees, boolean isFlipped) {
        if (rotationDegrees != 0 &&
                rotationDegrees != 90 &&
                rotationDegrees != 180 &&
                rotationDegrees != 270) {
            throw new IllegalArgumentException("rotation is not valid.");
        }

        // The switch covers every angle the check above lets through, so this value is never
        // returned.
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;

        // Example: an angle of 90 with isFlipped true gives TRANSPOSE, which getRotationDegrees
        // reads back as 90 and isFlipped reads back as true.
        switch (rotationDegrees) {
            case 0:
                orientation = isFlipped ? ExifInterface.ORIENTATION_FLIP_HORIZONTAL : ExifInterface.ORIENTATION_NORMAL;

                break;
            case 180:
                orientation = isFlipped ? ExifInterface.ORIENTATION_FLIP_VERTICAL : ExifInterface.ORIENTATION_ROTATE_180;

                break;
            case 90:
                orientation = isFlipped ? ExifInterface.ORIENTATION_TRANSPOSE : ExifInterface.ORIENTATION_ROTATE_90;

                break;
            case 270:
                orientation = isFlipped ? ExifInterface.ORIENTATION_TRANSVERSE : ExifInterface.ORIENTATION_ROTATE_270;

                break;
        }

        return orientation;
    }
}
