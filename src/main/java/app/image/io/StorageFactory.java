package app.image.io;

import app.log.Logger;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Provides factory operations for the creation of {@link OrientationHelper}
 * instances.
 */
public final class StorageFactory implements Factory<OrientationHelper> {

    /**
     * The {@link ProviderFactory} instance for creating the
     * {@link OrientationHelper} instance.
     */
    public final ProviderFactory factory;
    /**
     * The {@link Provider} which provides the {@link Logger} instance
     * for the {@link OrientationHelper} operations.
     */
    public final Provider<Logger> loggerProvider;

    /**
     * Initializes the factory instance for the {@link OrientationHelper}.
     *
     * @param factory        The {@link ProviderFactory} instance for creating the
     *                       {@link OrientationHelper} instance.
     * @param loggerProvider The {@link Provider} which provides the {@link Logger} instance
     *                       for the {@link OrientationHelper} operations.
     */
    public StorageFactory(final ProviderFactory factory,
                          final Provider<Logger> loggerProvider) {
        this.factory = factory;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public OrientationHelper get() {
        // Each call resolves the logger again and returns a new FileStorage.
        return factory.createOrientationHelper(loggerProvider.get());
    }
}
