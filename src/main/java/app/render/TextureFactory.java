package app.render;

import android.opengl.GLES20;

import ads.loader.Dimensions;
import app.ads.AdsManager;
import app.device.DeviceInfo;
import app.image.io.DataProvider;
import app.render.gl.FrameBufferTexture;
import app.scene.BaseScene;

/**
 * Abstraction layer for textures.
 */
public class TextureFactory extends BaseScene {

    /**
     * True if half resolution should be used as optimization.
     */
    public final boolean halfResolution;

    /**
     * TextureFactory constructor.
     *
     * @param dataProvider data provider to be used for various data loading routines.
     * @param ads          ads manager
     * @param deviceInfo   device information.
     */
    public TextureFactory(DataProvider dataProvider, AdsManager ads, DeviceInfo deviceInfo) {
        super(dataProvider, ads, deviceInfo);
        Dimensions realSize = this.deviceInfoProvider.getRealSize();
        int width = realSize.width;
        int height = realSize.height;
        // This is fixed once at construction. A 1080x1920 screen qualifies because its height
        // exceeds 1024, while 1024x1024 does not.
        halfResolution = (width > 1024) || (height > 1024);
    }

    /**
     * Creates the texture.
     * Uses half of the real size when the screen is larger than 1024 pixels in either dimension.
     *
     * @param targetId the id that nodes match to choose the texture as their render target.
     * @return Returns the created texture.
     */
    public FrameBufferTexture createTexture(int targetId) {
        Dimensions realSize = deviceInfoProvider.getRealSize();
        int desiredWidth = realSize.width;
        int desiredHeight = realSize.height;
        // Integer division rounds odd sizes down, e.g. 1081 becomes 540.
        int width = halfResolution ? desiredWidth / 2 : desiredWidth;
        int height = halfResolution ? desiredHeight / 2 : desiredHeight;
        return new FrameBufferTexture(targetId, GLES20.GL_LINEAR, GLES20.GL_LINEAR, width, height, false, false, deviceInfoProvider);
    }

    /**
     * Creates screen texture.
     * This is the texture that is mapped to render screen.
     *
     * @return Returns the created texture.
     */
    public FrameBufferTexture createScreenTexture() {
        Dimensions screenSize = deviceInfoProvider.getRealSize();
        int width = screenSize.width;
        int height = screenSize.height;
        // This always uses the full real size and ignores halfResolution. The target id is fixed
        // at 4 rather than passed in.
        return new FrameBufferTexture(4, GLES20.GL_LINEAR, GLES20.GL_LINEAR, width, height, false, false, deviceInfoProvider);
    }
}
