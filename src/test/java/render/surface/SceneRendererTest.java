/*
 * Tests SceneRenderer with hand-made scenes whose overridden methods log what the renderer calls,
 * and in what order. The first test gives it two frame buffers, of which the scene accepts one. It
 * checks the draw order within a frame and that pixels reach a FrameReceiver only when the
 * receiver asks for them. The second test checks that surface creation fires the initialization
 * listener and prepares the scene graphics. It also checks that each size change hands the
 * listener the camera that the graphics share.
 */
package render.surface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads.loader.Dimensions;
import app.device.DeviceInfo;
import app.render.geometry.Geometry;
import app.render.gl.BlendPass;
import app.render.gl.FrameBufferTexture;
import app.render.gl.ShaderProgram;
import ui.scene.Camera;
import ui.scene.SceneNode;

@RunWith(RobolectricTestRunner.class)
public class SceneRendererTest {

    /** A scene root that takes frame buffers of target id 2 and logs what it draws and releases. */
    static class LoggingScene extends SceneNode<Geometry, BlendPass<Geometry, ShaderProgram>> {
        final List<String> log = new ArrayList<>();

        @Override
        public boolean acceptsTexture(FrameBufferTexture frameBuffer) {
            // Null is the screen pass; buffer 3 is refused, so the first test's log shows buffer2
            // and never buffer3.
            return frameBuffer == null || frameBuffer.targetId == 2;
        }

        @Override
        public void draw(float[] parentModelMatrix, FrameBufferTexture frameBuffer) {
            log.add(frameBuffer == null ? "screen" : "buffer" + frameBuffer.targetId);
            super.draw(parentModelMatrix, frameBuffer);
        }

        @Override
        public void release() {
            // Does not call super; the entry lets the first test see that release comes after both
            // draws of a frame.
            log.add("release");
        }
    }

    static class Receiver implements FrameReceiver {
        boolean wants;
        PixelBuffer frame;

        @Override
        public boolean wantsFrame() {
            return wants;
        }

        @Override
        public void onFrameRendered(PixelBuffer frame) {
            this.frame = frame;
        }
    }

    /**
     * A 32 by 16 frame buffer with linear filtering for the given target id; its DeviceInfo
     * answers every query with null or false.
     */
    static FrameBufferTexture buffer(int targetId) {
        DeviceInfo unused = new DeviceInfo() {
            public Dimensions getOrientedSize() { return null; }
            public Dimensions getRealSize() { return null; }
            public boolean isExternalStorageWritable() { return false; }
            public boolean isLargeMemoryClass() { return false; }
        };
        return new FrameBufferTexture(targetId, GLES20.GL_LINEAR, GLES20.GL_LINEAR, 32, 16, false, false, unused);
    }

    @Test
    public void frameDrawsAcceptedBuffersBeforeScreenAndHandsPixelsToReceiver() {
        LoggingScene scene = new LoggingScene();
        SceneRenderer renderer = new SceneRenderer(scene, new float[] {0, 0, 0, 1}, false, false, false,
                0.1f, 100f, buffer(3), buffer(2));
        Receiver receiver = new Receiver();
        renderer.setRenderedFrameReceiver(receiver);
        renderer.onSurfaceChanged(null, 40, 20);

        renderer.onDrawFrame(null);
        assertEquals(Arrays.asList("buffer2", "screen", "release"), scene.log);
        // The receiver did not want this frame, so nothing was handed over.
        assertEquals(null, receiver.frame);

        receiver.wants = true;
        renderer.onDrawFrame(null);
        assertEquals(40, receiver.frame.width);
        assertEquals(20, receiver.frame.height);
        // Four bytes per pixel: 40 x 20 x 4 = 3200.
        assertEquals(40 * 20 * 4, receiver.frame.buffer.capacity());
    }

    @Test
    public void surfaceCreationPreparesGraphicsAndSizeChangeHandsCameraOn() {
        final List<String> log = new ArrayList<>();
        SceneNode<Geometry, BlendPass<Geometry, ShaderProgram>> scene = new SceneNode<>();
        scene.graphics = new BlendPass<Geometry, ShaderProgram>(true, GLES20.GL_ONE, GLES20.GL_ONE) {
            @Override
            public void prepare() {
                log.add("prepare");
            }
        };
        SceneRenderer renderer = new SceneRenderer(scene, new float[] {0, 0, 0, 1}, false, false, false, 0.1f, 100f);
        renderer.setInitializationListener(result -> log.add("initialized"));
        final Camera[] seen = new Camera[1];
        renderer.setProjectionParametersChangeListener((camera, initialization) -> {
            seen[0] = camera;
            log.add("camera " + initialization);
        });

        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 300, 150);
        renderer.onSurfaceChanged(null, 150, 300);

        // Initialization is reported before the graphics are prepared; the first size change
        // reports the camera with true, the second with false.
        assertEquals(Arrays.asList("initialized", "prepare", "camera true", "camera false"), log);
        // The listener gets the very camera object that the graphics hold, not a copy.
        assertSame(seen[0], scene.graphics.projectionParameters);
        assertEquals(150, seen[0].width);
        // After the 150 by 300 change the aspect is 150 / 300 = 0.5, so right is 0.5 and left is
        // -0.5, while top is 1.
        assertEquals(0.5f, seen[0].right, 1e-6f);
        assertTrue(seen[0].top == 1f && seen[0].left == -0.5f);
    }
}
