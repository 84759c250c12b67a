package app.image.io;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Provides factory operations for the creation of {@link ImageSource} instances.
 */
public final class PreferencesFactory implements Factory<ImageSource> {

    /**
     * The {@link ProviderFactory} instance for creating the
     * {@link ImageSource} instance.
     */
    public final ProviderFactory factory;
    /**
     * The {@link Provider} which provides the {@link Context} instance
     * for the {@link ImageSource} operations.
     */
    public final Provider<Context> contextProvider;

    /**
     * Initializes the factory instance for the {@link ImageSource}.
     *
     * @param factory         The {@link ProviderFactory} instance for creating the
     *                        {@link ImageSource} instance.
     * @param contextProvider The {@link Provider} which provides the {@link Context}
     *                        instance for the {@link ImageSource} operations.
     */
    public PreferencesFactory(final ProviderFactory factory,
                              final Provider<Context> contextProvider) {
        this.factory = factory;
        this.contextProvider = contextProvider;
    }

    @Override
    public ImageSource get() {
        // Each call creates a new SharedPreferencesStore. A null context throws
        // IllegalArgumentException.
        return factory.createPreferences(contextProvider.get());
    }
}
