package ads.loader;

import android.graphics.drawable.Drawable;
import android.text.Html;

import app.image.io.ApplicationDataProvider;
import app.image.io.DataProvider;

/**
 * Loads images referenced in HTML text from the application data provider.
 *
 * The path determines the file name to be loaded.
 */
public class HtmlImageGetter implements Html.ImageGetter {

    /** Provides application data files. */
    public final DataProvider dataProvider;

    /**
     * Initializes a new instance of the class. The image getter will use the
     * provided data provider to retrieve the image data.
     *
     * @param dataProvider The provider containing the image data.
     */
    public HtmlImageGetter(DataProvider dataProvider) {

        // getDrawable casts this to ApplicationDataProvider, so any other DataProvider fails there
        // with ClassCastException.
        if (dataProvider == null) {
            throw new IllegalArgumentException("dataProvider cannot be null.");
        }

        this.dataProvider = dataProvider;
    }

    /*
     * @see android.text.Html.ImageGetter#getDrawable(java.lang.String)
     */
    @Override
    public Drawable getDrawable(String source) {

        Drawable result = null;
        int extensionPosition = -1;

        // A null or blank source skips loading and returns null.
        if (source != null && !source.trim().equals("")) {

            // Strip the file extension if present.

            extensionPosition = source.lastIndexOf(".");

            // Only the text after the last dot is cut, e.g. "a.b.png" becomes "a.b"; a dot in a
            // folder name cuts there too.
            if (extensionPosition != -1) {
                source = source.substring(0, extensionPosition);
            }

            // Load the image using the file name provided by the caller.

            result = ((ApplicationDataProvider) this.dataProvider).loadDrawable(source);
        }

        // Null when the source was null or blank.
        return result;
    }
}
