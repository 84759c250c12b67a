/*
 * Scene model for setup mode that lists its texture sheet and builds the thumbnail button
 * prototype. buildLayout and getThumbHeight each size thumbnails from the device type: 179 on
 * tablets and 117 otherwise. The two must stay in step if either value changes.
 */
package app.setup.ui.layout;

import android.graphics.Rect;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import app.ads.AdsManager;
import app.image.io.DataProvider;
import app.device.AbstractDeviceInfo;
import app.device.DeviceInfo;
import ui.scene.SpriteFactory;
import app.scene.BaseScene;

import com.evdenor.cameraclash.R;

import java.util.ArrayList;

public class SetupLayoutModel extends BaseScene implements SetupSettings {

    /**
     * Holds a single entry. Double-brace initialization creates an anonymous ArrayList subclass.
     */
    public final ArrayList<SpriteFactory.TextureIdentifier> layouts = new ArrayList<SpriteFactory.TextureIdentifier>() {{
        add(new SpriteFactory.TextureIdentifier(R.drawable.setup_xdpi, 320, 2.0f));
    }};


    public SetupLayoutModel(@NonNull final DataProvider dataProvider,
                     @NonNull final AdsManager adsManager,
                     @NonNull final DeviceInfo deviceInfo) {

        super(dataProvider, adsManager, deviceInfo);

        // This check runs only after super has already received adsManager.
        if (adsManager == null) {
            throw new IllegalArgumentException("adsManager cannot be null.");
        }
    }

    @NonNull
    public final SpriteFactory.ButtonPrototype buildLayout(final int layoutId) {

        final int thumbHeight = ((AbstractDeviceInfo) deviceInfoProvider).isTablet() ? 179 : 117;

        // Two square textures of the same button taken from the setup sheet.
        return new SpriteFactory.ButtonPrototype(layoutId, new int[]{0}, 0,
                new SparseArray<SpriteFactory.TexturePrototype>() {{
                    put(0, new SpriteFactory.TexturePrototype(thumbHeight, thumbHeight,
                            new SparseArray<Rect>() {{
                                // Both rectangles are 356 pixels square and are keyed by the same
                                // 320 as the layouts entry. The second starts at x 357, one pixel
                                // past the first one's exclusive right edge of 356.
                                put(320, new Rect(0, 0, 356, 356));
                            }}));
                }},
                new SparseArray<SpriteFactory.TexturePrototype>() {{
                    put(0, new SpriteFactory.TexturePrototype(thumbHeight, thumbHeight,
                            new SparseArray<Rect>() {{
                                put(320, new Rect(357, 0, 713, 356));
                            }}));
                }});
    }


    public final int getThumbHeight() {
        return ((AbstractDeviceInfo) deviceInfoProvider).isTablet() ? 179 : 117;
    }

}
