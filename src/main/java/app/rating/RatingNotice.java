package app.rating;

import app.util.MathUtils;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.host.ActivityHost;
import app.image.io.ImageSource;
import app.image.io.SharedPreferencesStore;

/**
 * App rating notice.
 */
public class RatingNotice implements RatingAction
{
    //region Fields
    /**
     * Shared preferences.
     */
    public final ImageSource sharedPreferences;
    //endregion

    /**
     * Creates new rating notice.
     *
     * @param sharedPreferences Storage provider.
     */
    public RatingNotice(ImageSource sharedPreferences)
    {
        MathUtils.checkNotNull(sharedPreferences, "sharedPreferencesProvider");

        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Opens the app store page for rating, or the web page if no app store is available.
     *
     * @param parentActivity Parent activity.
     */
    public void openAppStore(ActivityHost parentActivity)
    {
        MathUtils.checkNotNull(parentActivity, "parentActivity");

        String packageName = parentActivity.getContext().getPackageName();

        // ActivityNotFoundException means no activity handles the market scheme. The fallback
        // opens the same details page over http, and it is not guarded, so it can still throw if
        // nothing handles it.
        try
        {
            //Try opening the app in the app store. If this fails go to the web browser.
            //This fails if no app store is installed.
            parentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }
        catch (ActivityNotFoundException e)
        {
            parentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Dismisses the rating notice forever.
     */
    public void dismissRatingNotice()
    {
        // -1 is the value written for a dismissed notice, and nothing in this class resets it.
        ((SharedPreferencesStore) sharedPreferences).putInt("rating_notice_state", -1);
    }
}
