/*
 * Dagger factory for the GIF encoder: each get() call asks GifCreatorFactory for a new GifCreator,
 * built from the logger and watermark bitmap chooser its providers supply.
 */
package app.gif;

import androidx.annotation.NonNull;

import app.image.io.BitmapChooser;
import app.log.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GifCreatorProvider implements Factory<GifEncoder> {

    @NonNull
    public final GifCreatorFactory gifCreatorFactory;

    @NonNull
    public final Provider<Logger> loggerProvider;

    @NonNull
    public final Provider<BitmapChooser> waterMarkProvider;

    public GifCreatorProvider(final GifCreatorFactory gifCreatorFactory,
                              final Provider<Logger> loggerProvider,
                              final Provider<BitmapChooser> waterMarkProvider) {
        this.gifCreatorFactory = gifCreatorFactory;
        this.loggerProvider = loggerProvider;
        this.waterMarkProvider = waterMarkProvider;
    }

    @Override
    public GifEncoder get() {
        // The providers are resolved here on every get(), not in the constructor; GifCreator
        // rejects a null logger or chooser with IllegalArgumentException.
        return gifCreatorFactory.create(loggerProvider.get(), waterMarkProvider.get());
    }
}
