package app.image.io;

import app.log.Logger;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Provides factory operations for the creation of {@link FileManager}
 * instances.
 */
public final class FileManagerFactory implements Factory<FileManager> {

    /**
     * The {@link ProviderFactory} instance for creating the
     * {@link FileManager} instance.
     */
    public final ProviderFactory factory;
    /**
     * The {@link Provider} which provides the {@link Logger} instance
     * for the {@link FileManager} operations.
     */
    public final Provider<Logger> loggerProvider;

    /**
     * Initializes the factory instance for the file manager.
     *
     * @param factory        The {@link ProviderFactory} instance for creating the file manager
     *                       instance.
     * @param loggerProvider The {@link Provider} which provides the {@link Logger} instance
     *                       for the {@link FileManager} operations.
     */
    public FileManagerFactory(final ProviderFactory factory,
                              final Provider<Logger> loggerProvider) {
        this.factory = factory;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public FileManager get() {
        // Each call resolves the logger again and returns a new FileManagerImpl.
        return factory.createFileManager(loggerProvider.get());
    }
}
