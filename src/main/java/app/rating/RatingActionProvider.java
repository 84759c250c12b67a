package app.rating;

import app.image.io.ImageSource;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Provides rating action.
 */
public final class RatingActionProvider implements Factory<RatingAction>
{
    //region Fields
    /**
     * Rating action factory.
     */
    public final RatingActionFactory factory;

    /**
     * Storage provider.
     */
    public final Provider<ImageSource> sharedPreferencesProvider;
    //endregion

    /**
     * Creates new rating action provider.
     *
     * @param factory                      Rating action factory.
     * @param sharedPreferencesProvider     Storage provider.
     */
    public RatingActionProvider(RatingActionFactory factory, Provider<ImageSource> sharedPreferencesProvider)
    {
        // Stored without null checks; a null provider only fails when get() runs.
        this.factory = factory;
        this.sharedPreferencesProvider = sharedPreferencesProvider;
    }

    @Override
    public RatingAction get()
    {
        // Fetches storage on every call and builds a new action, so nothing is cached here.
        return factory.createAction(sharedPreferencesProvider.get());
    }
}
