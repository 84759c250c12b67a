package app.rating;

import app.image.io.ImageSource;

/**
 * Creates instances of rating actions.
 */
public class RatingActionFactory
{
    /**
     * Creates instance of rating notice.
     *
     * @param sharedPreferences Shared preferences.
     */
    public RatingAction createAction(ImageSource sharedPreferences)
    {
        // Creates a fresh RatingNotice on each call, typed as the RatingAction interface.
        return new RatingNotice(sharedPreferences);
    }
}
