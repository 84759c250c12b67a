/*
 * Supplies the two display size queries for AbstractDeviceInfo from the default display of the
 * window manager. getOrientedSize swaps width and height on quarter-turn rotations, while
 * getRealSize returns the reported size unchanged. Both read the display on every call rather than
 * using the metrics captured at construction.
 */
package app.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import ads.loader.Dimensions;
import app.image.io.DataProvider;

public class DisplayDeviceInfo extends AbstractDeviceInfo {

    public DisplayDeviceInfo(WindowManager windowManager, Context applicationContext, DataProvider appDataProvider) {
        super(windowManager, applicationContext, appDataProvider);
    }

    @Override
    @SuppressLint("NewApi")
    public Dimensions getOrientedSize() {
        Display display = windowManager.getDefaultDisplay();
        int rotation = display.getRotation();
        Point size = new Point();
        display.getSize(size);

        // A quarter turn swaps the axes, e.g. a size of 1920x1080 read at ROTATION_90 is returned
        // as 1080x1920; ROTATION_0 and ROTATION_180 keep it as read.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            return new Dimensions(size.y, size.x);
        } else {
            return new Dimensions(size.x, size.y);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public Dimensions getRealSize() {
        Display display = windowManager.getDefaultDisplay();
        Point realSize = new Point();
        display.getSize(realSize);

        return new Dimensions(realSize.x, realSize.y);
    }
}
