/*
 * Decodes two drawable resources at construction into BitmapArgb values, then picks the one that
 * fits a target area. Each Android bitmap is recycled right after its conversion, and only the
 * BitmapArgb fields are kept. pickBitmap tries the small image first unless largeOnly is set, and
 * returns null when neither image fits.
 */
package app.image.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evdenor.corelibrary.data.BitmapArgb;

public class ResourceBitmapChooser implements BitmapChooser {

    public final DataProvider dataProvider;
    public final BitmapArgb largeBitmap;
    public final BitmapArgb smallBitmap;

    public ResourceBitmapChooser(DataProvider dataProvider, int smallBitmapResourceId, int largeBitmapResourceId) {
        if (dataProvider == null) {
            throw new IllegalArgumentException("dataProvider cannot be null.");
        }

        this.dataProvider = dataProvider;

        // The provider must be an ApplicationDataProvider for this cast; its context supplies the
        // resources.
        Bitmap androidBitmap = BitmapFactory.decodeResource(((ApplicationDataProvider) dataProvider).appContext.getResources(), smallBitmapResourceId);
        this.smallBitmap = new BitmapArgb(androidBitmap);
        androidBitmap.recycle();

        androidBitmap = BitmapFactory.decodeResource(((ApplicationDataProvider) dataProvider).appContext.getResources(), largeBitmapResourceId);
        this.largeBitmap = new BitmapArgb(androidBitmap);
        androidBitmap.recycle();
    }

    /**
     * The small image fits when its width is at most 0.4 and its height at most 0.2 of the target.
     * The large image allows 0.8 of the width and the same 0.2 of the height. Example: a 500x1000
     * target with a 150x100 small image gives ratios of 0.3 and 0.1, so the small image is
     * returned.
     */
    public BitmapArgb pickBitmap(int width, int height, boolean largeOnly) {
        // Sizes of zero or less return null before they are used as divisors.
        if (width <= 0 || height <= 0) {
            return null;
        }

        if (!largeOnly) {
            float ratioW = smallBitmap.width / (float) width;
            float ratioH = smallBitmap.height / (float) height;

            if (ratioW <= 0.4f && ratioH <= 0.2f) {
                return smallBitmap;
            }
        }

        float ratioW = largeBitmap.width / (float) width;
        float ratioH = largeBitmap.height / (float) height;

        if (ratioW <= 0.8f && ratioH <= 0.2f) {
            return largeBitmap;
        }

        return null;
    }
}
