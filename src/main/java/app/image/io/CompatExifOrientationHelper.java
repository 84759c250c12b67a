/*
 * Adds no behaviour to ExifOrientationHelper; the constructor only passes the logger upward.
 */
package app.image.io;

import app.log.Logger;

public class CompatExifOrientationHelper extends ExifOrientationHelper {
    public CompatExifOrientationHelper(Logger logger) {
        super(logger);
    }
}
