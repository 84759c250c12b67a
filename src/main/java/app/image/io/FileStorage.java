package app.image.io;

import app.log.Logger;

/**
 * Provides an {@link OrientationHelper} implementation based on
 * {@link DefaultExifOrientationHelper}.
 */
public class FileStorage extends DefaultExifOrientationHelper {

    /**
     * Initializes a new instance of the {@link FileStorage} class.
     *
     * @param logger A {@link Logger} implementation which can log messages and errors.
     */
    public FileStorage(final Logger logger) {
        // This adds no behaviour of its own; the logger goes straight to the superclass.
        super(logger);
    }
}
