package app.image.io;

import android.content.Context;

import app.log.Logger;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Provides factory operations for the creation of {@link DataProvider}
 * instances.
 */
public final class DataProviderFactory implements Factory<DataProvider> {

    /**
     * The {@link ProviderFactory} instance for creating the
     * {@link DataProvider} instance.
     */
    public final ProviderFactory factory;
    /**
     * The {@link Provider} which provides the {@link Logger} instance
     * for the {@link DataProvider} operations.
     */
    public final Provider<Logger> loggerProvider;

    /**
     * The {@link Provider} which provides the {@link Context} instance
     * for the {@link DataProvider} operations.
     */
    public final Provider<Context> contextProvider;

    /**
     * The {@link Provider} which provides the {@link FileManager} instance
     * for the {@link DataProvider} operations.
     */
    public final Provider<FileManager> fileManagerProvider;

    /**
     * Initializes the factory instance for the {@link DataProvider}.
     *
     * @param factory            The {@link ProviderFactory} instance for creating the {@link DataProvider} instance.
     * @param loggerProvider     The {@link Provider} which provides the {@link Logger} instance for the
     *                           {@link DataProvider} operations.
     * @param contextProvider    The {@link Provider} which provides the {@link Context} instance for the
     *                           {@link DataProvider} operations.
     * @param fileManagerProvider The {@link Provider} which provides the {@link FileManager} instance
     *                           for the {@link DataProvider} operations.
     */
    public DataProviderFactory(final ProviderFactory factory,
                               final Provider<Logger> loggerProvider, final Provider<Context> contextProvider,
                               final Provider<FileManager> fileManagerProvider) {
        // The providers are stored without null checks and are not resolved until get() is called.
        this.factory = factory;
        this.loggerProvider = loggerProvider;
        this.contextProvider = contextProvider;
        this.fileManagerProvider = fileManagerProvider;
    }

    @Override
    public DataProvider get() {
        // Each call pulls fresh values from all three providers and builds a new
        // ApplicationDataProvider. A null value from any provider surfaces as an
        // IllegalArgumentException from that constructor.
        return factory.createDataProvider(loggerProvider.get(), contextProvider.get(),
                fileManagerProvider.get());
    }
}
