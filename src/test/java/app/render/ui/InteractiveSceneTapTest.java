/*
 * Builds two toggle buttons from hand-made atlas prototypes and places them in an InteractiveScene
 * whose layout descriptors are fixed. It then checks that touch events reach the right button and
 * switch its texture region. A 400x800 surface is set through SceneRenderer before updateLayout,
 * so layout can turn corner descriptors into pixel positions. Touches are fed in as MotionEvents,
 * and a listener collects clicks into a list.
 */
package app.render.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.util.Pair;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.evdenor.cameraclash.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.device.DisplayDeviceInfo;
import app.image.io.DataProvider;
import app.render.gl.ResourceBitmapTexture;
import app.render.gl.ShaderProgram;
import render.surface.SceneRenderer;
import render.textured.mesh.TexturedLayer;
import render.textured.mesh.TexturedMesh;
import render.textured.mesh.TexturedMeshNode;
import ui.scene.Camera;
import ui.scene.SpriteFactory;

@RunWith(RobolectricTestRunner.class)
public class InteractiveSceneTapTest {

    /**
     * Each prototype has up and down images that are 39x39 regions of the atlas under key 320, the
     * same value passed to createSimpleButton; the down region sits 40 pixels lower. upLeft shifts
     * both regions sideways, so each button has its own column. State 0 is the only entry, with a
     * 40x40 TexturePrototype.
     */
    static SpriteFactory.ButtonPrototype prototype(int id, int upLeft) {
        SparseArray<SpriteFactory.TexturePrototype> up = new SparseArray<>();
        SparseArray<Rect> upRects = new SparseArray<>();
        upRects.put(320, new Rect(upLeft, 0, upLeft + 39, 39));
        up.put(0, new SpriteFactory.TexturePrototype(40, 40, upRects));
        SparseArray<SpriteFactory.TexturePrototype> down = new SparseArray<>();
        SparseArray<Rect> downRects = new SparseArray<>();
        downRects.put(320, new Rect(upLeft, 40, upLeft + 39, 79));
        down.put(0, new SpriteFactory.TexturePrototype(40, 40, downRects));
        return new SpriteFactory.ButtonPrototype(id, new int[] {0}, 0, up, down);
    }

    static MotionEvent event(int action, float x, float y) {
        // A single-pointer event at (x, y) with zero down time, event time and meta state.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void tapReachesListenerOfButtonUnderIt() {
        Context context = RuntimeEnvironment.getApplication();
        DataProvider data = id -> "";
        DisplayDeviceInfo device = new DisplayDeviceInfo(
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE), context, data);
        SpriteFactory factory = new SpriteFactory(data, device) { };
        ResourceBitmapTexture atlas = new ResourceBitmapTexture(R.drawable.setup_xdpi, data, device);
        ShaderProgram enabled = new ShaderProgram("vertex", "fragment");
        ShaderProgram disabled = new ShaderProgram("vertex", "fragment");
        // The regions above reach at most x 79 and y 79, so they lie inside this atlas size.
        Pair<Integer, Integer> atlasSize = new Pair<>(856, 357);
        ToggleButton topLeft = factory.createSimpleButton(prototype(1, 0), 320, atlas, atlasSize, enabled, disabled);
        ToggleButton bottomRight = factory.createSimpleButton(prototype(2, 40), 320, atlas, atlasSize, enabled, disabled);

        InteractiveScene<TexturedMeshNode> scene = new InteractiveScene<TexturedMeshNode>(device, null, false) {
            @Override
            public LayoutDescriptor resolveElement(int id, Camera camera) {
                // 10 pixels in from the top left (1, 7) or the bottom right (3, 9) corner
                return id == 1 ? new LayoutDescriptor(1, 7, 10, 10, false, false)
                        : new LayoutDescriptor(3, 9, 10, 10, false, false);
            }
        };
        // The layer holds the same two shader programs and the same atlas that the buttons were
        // built with.
        scene.graphics = new TexturedLayer(Arrays.asList(enabled, disabled), atlas, true);
        scene.addButton(topLeft);
        scene.addButton(bottomRight);
        final List<Button> clicks = new ArrayList<>();
        // Each click appends its button, so the list records the order of clicks.
        scene.setButtonListener(clicks::add);

        new SceneRenderer(scene, new float[] {0, 0, 0, 1}, false, false, false, 0.1f, 100f)
                .onSurfaceChanged(null, 400, 800);
        // Layout runs only after the surface size is known. The pixel positions tapped below
        // assume this 400x800 surface.
        scene.updateLayout(true);

        // A 39 pixel button 10 pixels from the corner has its centre 29 pixels in.
        assertTrue(scene.onTouchEvent(event(MotionEvent.ACTION_DOWN, 370, 770)));
        // (370, 770) is 30 pixels in from the bottom right of 400x800, one pixel off the 29-pixel
        // centre. The down touch alone switches that button's mesh to its down region before any
        // click.
        TexturedMesh mesh = (TexturedMesh) bottomRight.graphics;
        assertSame(mesh.downRegions.get(0), mesh.getRegion());
        // The up event lands one pixel away from the down point and still counts as a click on the
        // same button.
        assertTrue(scene.onTouchEvent(event(MotionEvent.ACTION_UP, 371, 769)));
        assertEquals(Arrays.asList((Button) bottomRight), clicks);

        // A tap at (29, 29), the top left button's centre, adds that button. A tap in the middle
        // of the screen, over no button, adds nothing.
        scene.onTouchEvent(event(MotionEvent.ACTION_DOWN, 29, 29));
        scene.onTouchEvent(event(MotionEvent.ACTION_UP, 29, 29));
        scene.onTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 400));
        scene.onTouchEvent(event(MotionEvent.ACTION_UP, 200, 400));
        assertEquals(Arrays.asList((Button) bottomRight, topLeft), clicks);
        // Once its up event has passed, the bottom right button is back on its up region.
        assertSame(mesh.upRegions.get(0), mesh.getRegion());
    }
}
