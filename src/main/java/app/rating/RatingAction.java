package app.rating;

/**
 * Represents an app rating action.
 * In case of rating notice this notice is either dismissed forever, or opens the app store for rating.
 */
public interface RatingAction
{
}
