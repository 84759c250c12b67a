package app.image.io;

import android.content.Context;

import app.log.Logger;

/**
 * Provides factory methods for creating injectable resources. This way the
 * application doesn't have to create these resources.
 */
public class ProviderFactory {

    /**
     * Creates a new instance of the {@link DataProvider} class for the
     * specified arguments.
     *
     * @param logger    A {@link Logger} implementation which will be used when logging
     *                  data.
     * @param context   The context of the target app which provides access to
     *                  application-specific resources.
     * @param fileManager The object which manages file operations.
     * @return A new instance of the {@link DataProvider} class for the
     * specified method inputs.
     */
    public DataProvider createDataProvider(Logger logger, Context context,
                                           FileManager fileManager) {
        // Every call builds a new instance. Any scoping is left to whoever calls the factory.
        return new ApplicationDataProvider(logger, context, fileManager);
    }

    /**
     * Creates a new {@link FileManager} instance using the specified inputs.
     *
     * @param logger A {@link Logger} implementation which will be used when logging
     *               data.
     * @return A new {@link FileManager} instance for performing file operations.
     */
    public FileManager createFileManager(Logger logger) {
        return new FileManagerImpl(logger);
    }

    /**
     * Creates a new instance of {@link ImageSource} for the specified
     * context.
     *
     * @param sharedPreferences The context of the target app which provides access to
     *                          application-specific resources.
     * @return A new instance of {@link ImageSource} for the specified
     * context.
     */
    public ImageSource createPreferences(Context sharedPreferences) {
        // The parameter is a Context despite its name. A null context throws
        // IllegalArgumentException from the constructor.
        return new SharedPreferencesStore(sharedPreferences);
    }

    /**
     * Creates a new {@link OrientationHelper} instance using the specified inputs.
     *
     * @param logger A {@link Logger} implementation which can log messages and errors.
     * @return A new {@link OrientationHelper} instance.
     */
    public OrientationHelper createOrientationHelper(Logger logger) {
        // Every platform version gets a FileStorage.
        return new FileStorage(logger);
    }


}
