package app.watermark;

import app.image.io.BitmapChooser;
import app.image.io.DataProvider;
import app.image.io.ResourceBitmapChooser;

import com.evdenor.cameraclash.R;

/**
 * Factory for creating watermarks.
 */
public class WatermarkFactory {
    /**
     * Creates watermark bitmap chooser instance.
     *
     * @param dataProvider DataProvider instance providing access to application resources.
     * @return bitmap chooser instance
     */
    public BitmapChooser createWatermark(final DataProvider dataProvider) {
        // Builds a new chooser on every call. Both resource arguments name the same small
        // watermark drawable.
        return new ResourceBitmapChooser(
                dataProvider,
                R.drawable.watermark_small,
                R.drawable.watermark_small);
    }
}
