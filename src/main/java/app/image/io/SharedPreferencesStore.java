package app.image.io;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Provides access to the operations that are related to the shared
 * preferences of the application.
 */
public class SharedPreferencesStore implements ImageSource {

    /**
     * The context for accessing the shared preferences of the current
     * application.
     */
    public final Context context;

    /**
     * Initializes a new instance of the {@link SharedPreferencesStore} class.
     *
     * @param context The context for accessing the shared preferences of the current
     *                application.
     */
    public SharedPreferencesStore(final Context context) {
        // Only the context is kept. The default preferences are looked up again on every call.
        if (context == null) {
            throw new IllegalArgumentException("applicationContext cannot be null.");
        }
        this.context = context;
    }

    /**
     * An absent key returns defaultValue. A key stored with another type makes SharedPreferences
     * throw ClassCastException.
     */
    public int getInt(final String key, final int defaultValue) {
        if (key == null || key.equals("")) {
            throw new IllegalArgumentException("identifier cannot be null or empty.");
        }
        // Get the default shared preferences interface.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Find the value in the shared preferences.
        return prefs.getInt(key, defaultValue);
    }

    /**
     * commit() writes synchronously on the calling thread. Its success flag is ignored here.
     */
    @SuppressLint("CommitPrefEdits")
    public void putInt(final String key, final int value) {
        if (key == null || key.equals("")) {
            throw new IllegalArgumentException("identifier cannot be null or empty.");
        }
        // Get the shared preferences.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor setter = preferences.edit();
        // Insert the int value.
        setter.putInt(key, value);
        // Save it to the shared preferences.
        setter.commit();
    }

    public String getString(final String key, final String defaultValue) {
        if (key == null || key.equals("")) {
            throw new IllegalArgumentException("identifier cannot be null or empty.");
        }
        // Get the default shared preferences interface.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Find the value in the shared preferences.
        return prefs.getString(key, defaultValue);
    }

    /**
     * commit() blocks the caller until the write finishes. Passing a null value removes the key.
     */
    @SuppressLint("CommitPrefEdits")
    public void putString(final String key, final String value) {
        if (key == null || key.equals("")) {
            throw new IllegalArgumentException("identifier cannot be null or empty.");
        }
        // Get the shared preferences.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor setter = preferences.edit();
        // Insert the string value.
        setter.putString(key, value);
        // Save it to the shared preferences.
        setter.commit();
    }
}
