package app.image.io;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import ads.loader.Cancellable;
import app.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Provides resource, asset and file getting operations. The provider uses the
 * application context for resolving the resources.
 */
public class ApplicationDataProvider implements DataProvider {

    /**
     * The object which manages file operations.
     */
    public final FileManager fileManager;

    /**
     * The app context which is the container of the resources to access.
     */
    public final Context appContext;

    /**
     * A {@link Logger} instance which can log messages and errors.
     */
    public final Logger logger;

    /**
     * Initializes a new instance of the ApplicationDataProvider class. The
     * application context should be the application's application context that
     * has visibility on all of the resources and assets to be loaded.
     *
     * @param logger     A {@link Logger} instance which can log messages and errors.
     * @param appContext The application context of the module which has the required
     *                   visibility to access all of the targeted resources of the
     *                   application.
     * @param fileManager The object which manages file operations.
     */
    public ApplicationDataProvider(final Logger logger, final Context appContext,
                                   final FileManager fileManager) {
        // The checks run in the order appContext, logger, fileManager, so the first null among
        // them decides the message.
        if (appContext == null) {
            throw new IllegalArgumentException("applicationContext cannot be null.");
        }
        if (logger == null) {
            throw new IllegalArgumentException("logger cannot be null.");
        }
        if (fileManager == null) {
            throw new IllegalArgumentException("fileManager cannot be null.");
        }
        this.logger = logger;
        this.appContext = appContext;
        this.fileManager = fileManager;
    }

    /**
     * An empty path or a null cancel command throws, but an asset that cannot be opened returns
     * null.
     */
    public byte[] loadAssetBytes(String filePath, Cancellable cancelCommand, long limit) {
        if (filePath == null || filePath.equals("")) {
            throw new IllegalArgumentException("filePath cannot be null / empty.");
        }
        if (cancelCommand == null) {
            throw new IllegalArgumentException("cancelable cannot be null.");
        }
        logger.logInfo("ApplicationDataProvider", "Loading asset: \"" + filePath + "\".");
        InputStream stream;
        try {
            stream = appContext.getAssets().open(filePath);
        } catch (IOException e) {
            logger.logDebugError("ApplicationDataProvider", "Unable to open asset stream: \""
                    + filePath + "\".", e);
            return null;
        }
        if (stream == null) {
            logger.logDebug("ApplicationDataProvider", "Unable to open asset stream: \""
                    + filePath + "\".");
            return null;
        }
        // Read the bytes from the stream.
        return ((FileManagerImpl) fileManager).readStream(stream, cancelCommand, limit, null);
    }

    /**
     * This method does not validate its argument. Opening errors are logged and return null.
     */
    public String loadAssetText(String assetFile) {
        logger.logInfo("ApplicationDataProvider", "Loading text asset: \"" + assetFile + "\".");
        InputStream stream;
        try {
            stream = appContext.getAssets().open(assetFile);
        } catch (IOException e) {
            logger.logDebugError("ApplicationDataProvider", "Unable to open asset stream: \""
                    + assetFile + "\".", e);
            return null;
        }
        if (stream == null) {
            logger.logDebug("ApplicationDataProvider", "Unable to open asset stream: \""
                    + assetFile + "\".");
            return null;
        }
        return readStream(stream);
    }

    public Bitmap loadBitmap(int resourceId) {
        return BitmapFactory.decodeResource(appContext.getResources(), resourceId);
    }

    /**
     * The error is logged and rethrown, so callers must handle NotFoundException. loadDrawable, by
     * contrast, returns null.
     */
    public boolean getBooleanResource(int resourceId) {
        try {
            return appContext.getResources().getBoolean(resourceId);
        } catch (Resources.NotFoundException e) {
            logger.logDebugError("ApplicationDataProvider", String.format(Locale.US,
                            "Unable to retrieve boolean resource with id '%d'.", resourceId),
                    e);
            throw e;
        }
    }

    /**
     * Same contract as getBooleanResource: log the error, then rethrow it.
     */
    @SuppressWarnings("deprecation")
    public int getColorResource(int colorResource) {
        try {
            return ContextCompat.getColor(appContext, colorResource);
        } catch (Resources.NotFoundException e) {
            logger.logDebugError("ApplicationDataProvider", String.format(Locale.US,
                            "Unable to retrieve color resource with id '%d'.", colorResource),
                    e);
            throw e;
        }
    }

    @SuppressWarnings("deprecation")
    public Drawable loadDrawable(String drawableName) {
        // Whitespace-only names are rejected, but the name is looked up untrimmed.
        if (drawableName == null || drawableName.trim().equals("")) {
            throw new IllegalArgumentException("name cannot be null or whitespace.");
        }
        int drawableResourceIdentifier = appContext.getResources().getIdentifier(drawableName,
                "drawable", appContext.getPackageName());
        // getIdentifier returns 0 when no drawable of that name exists in this package.
        if (drawableResourceIdentifier == 0) {
            logger.logDebug("ApplicationDataProvider",
                    "Unable to get the drawable resource identifier for name: \""
                            + drawableName + "\".");
            return null;
        }
        Drawable drawable;
        try {
            drawable = ContextCompat.getDrawable(appContext,
                    drawableResourceIdentifier);
        } catch (Resources.NotFoundException e) {
            logger.logDebugError("ApplicationDataProvider",
                    "Unable to retrieve drawable resource with the identifier: '"
                            + drawableResourceIdentifier + "'.", e);
            return null;
        }
        if (drawable != null) {
            // Bounds are set to the intrinsic size so the drawable draws at its natural size
            // without the caller setting them. A drawable without intrinsic size reports -1, which
            // gives empty bounds.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    public Pair<Integer, Integer> getBitmapDimensions(int drawableResourceId) {
        // Create options instance
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Set JustDecodeBounds to true, so that we don't allocate memory for
        // the image itself.
        options.inJustDecodeBounds = true;
        // Decode the image using the just bounds mode.
        BitmapFactory.decodeResource(appContext.getResources(), drawableResourceId, options);

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        // A missing or undecodable resource leaves the dimensions non-positive, so the method
        // returns null instead of a pair.
        if ((imageWidth > 0) && (imageHeight > 0)) {
            return new Pair<Integer, Integer>(imageWidth, imageHeight);
        } else {
            return null;
        }
    }

    public String loadRawText(int textResourceIdentifier) {
        InputStream stream;
        try {
            stream = appContext.getResources().openRawResource(textResourceIdentifier);
        } catch (Resources.NotFoundException e) {
            logger.logDebugError("ApplicationDataProvider",
                    "Unable to open the stream from raw resource id '" + textResourceIdentifier
                            + "'.", e);
            return null;
        }
        if (stream == null) {
            logger.logDebug("ApplicationDataProvider",
                    "Unable to open the stream from raw resource id '" + textResourceIdentifier
                            + "'.");
            return null;
        }
        return readStream(stream);
    }

    /**
     * Same log-and-rethrow contract as the other resource getters.
     */
    public String getStringResource(int resourceId) {
        try {
            return appContext.getResources().getString(resourceId);
        } catch (Resources.NotFoundException e) {
            logger.logDebugError(
                    "ApplicationDataProvider",
                    String.format(Locale.US,
                            "Unable to retrieve string resource with id '%d'.",
                            resourceId), e);
            throw e;
        }
    }

    /**
     * Creates a string from the input given in the stream.
     *
     * @param stream The stream to read.
     * @return The string copy of the passed stream.
     */
    public final String readStream(InputStream stream) {
        // Create buffered reader from the stream.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        // Create string builder for creating the text.
        StringBuilder text = new StringBuilder();
        // Read the stream.
        String line;
        try {
            // The following code adds '\n' characters at the end of each lines
            // of the text. This way the multi-line text can be used by other
            // components to specifically tell
            // what should be put in the lines.
            while ((line = reader.readLine()) != null) {
                // readLine strips "\n", "\r" and "\r\n", so every line ending becomes "\n".
                text.append(line);
                text.append("\n");
            }
        } catch (IOException e) {
            logger.logDebugError("ApplicationDataProvider", "Error while reading stream.", e);
            // Return null as there is an error while reading the stream.
            return null;
        } finally {
            // Closing the reader also closes the underlying stream, and the finally block does
            // this on the error path too.
            try {
                // Close the reader.
                reader.close();
            } catch (IOException e) {
                logger.logDebugError("ApplicationDataProvider",
                        "Error while closing buffered reader.", e);
            }
        }

        // Delete the last new line character '\n'.
        if (text.length() > 0)
            text.deleteCharAt(text.length() - 1);

        // Get the text.
        return text.toString();
    }
}
