package app.gif;

import androidx.annotation.NonNull;

import app.image.io.BitmapChooser;
import app.log.Logger;

public class GifCreatorFactory {
    /**
     * Initializes and returns new instance of {@link GifCreator}.
     *
     * @param logger Instance of {@link Logger} used for debug messages.
     * @return Initialized instance of {@link GifCreator}.
     */
    public GifEncoder create(@NonNull final Logger logger, @NonNull final BitmapChooser waterMarkProvider) {
        // Returns a new creator on each call; a null argument makes the constructor throw.
        return new GifCreator(logger, waterMarkProvider);
    }
}
