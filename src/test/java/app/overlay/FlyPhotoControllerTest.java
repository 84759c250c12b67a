/*
 * Drives a FlyPhotoController under Robolectric and checks where it lays out an outer and an inner
 * photo. setUp builds a field geometry builder from a display with density 1 and sizes every point
 * and sprite batch from the builder's maxFieldsCount. It wires the layers into the controller,
 * gives the controller a PhotoFrameRenderer over three 400x800 frame buffers, and hands it to a
 * SceneRenderer whose onSurfaceChanged sets a 400x800 surface. The tests then call setImage and
 * read back the corner arrays, part extents, field rectangle and batch counts that the controller
 * filled in.
 */
package app.overlay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.DisplayDeviceInfo;
import app.gl.texture.BitmapTexture;
import app.gl.texture.draw.PhotoFrameRenderer;
import app.photo.description.BitmapImageData;
import app.render.batch.ColoredSpriteBatch;
import app.render.batch.FieldGeometryBuilder;
import app.render.batch.PointGeometry;
import app.render.batch.TexturedSpriteBatch;
import app.render.geometry.GridGeometry;
import app.render.gl.FrameBufferTexture;
import render.surface.SceneRenderer;

@RunWith(RobolectricTestRunner.class)
public class FlyPhotoControllerTest {

    private FieldGeometryBuilder builder;
    private DirectionLayer outerField;
    private OffsetLayer finalSurface;
    private FrameBufferTexture finalTexture;
    private FlyPhotoController controller;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        DisplayDeviceInfo device = new DisplayDeviceInfo(
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE), context, id -> "");
        // The density is set before FieldGeometryBuilder is built from this device, so the builder
        // sees density 1 from its construction on.
        device.displayMetrics.density = 1f;
        builder = new FieldGeometryBuilder(device);
        // Every per-field batch below is sized from this count: one point per field, and four
        // vertices and six indices per field in each sprite batch, which is two triangles per
        // quad.
        int fields = builder.maxFieldsCount;

        SizedLayer outerSurface = new SizedLayer();
        outerSurface.geometry = new GridGeometry(2, 2, 0f, 1f, 0f, 1f);
        SizedLayer innerSurface = new SizedLayer();
        innerSurface.geometry = new GridGeometry(2, 2, 0f, 1f, 0f, 1f);
        IndexedLayer outerTemplate = new IndexedLayer(2);
        outerTemplate.geometry = new PointGeometry(fields);
        IndexedLayer innerTemplate = new IndexedLayer(3);
        innerTemplate.geometry = new PointGeometry(fields);
        outerField = new DirectionLayer();
        outerField.geometry = new ColoredSpriteBatch(fields * 4, fields * 6);
        DirectionLayer innerField = new DirectionLayer();
        innerField.geometry = new ColoredSpriteBatch(fields * 4, fields * 6);
        finalSurface = new OffsetLayer();
        finalSurface.geometry = new TexturedSpriteBatch(10125, 28350);

        // The null and false arguments leave those constructor slots empty. Both images arrive
        // later through setImage, not here.
        controller = new FlyPhotoController(builder, null, device, outerSurface,
                innerSurface, outerTemplate, innerTemplate, outerField, innerField, finalSurface, null, null, false);
        // Kept in a field so that the first test can check acceptsTexture against the same buffer
        // that the renderer gets as its final target.
        finalTexture = new FrameBufferTexture(4, GLES20.GL_LINEAR, GLES20.GL_LINEAR, 400, 800,
                false, false, device);
        controller.graphics = new PhotoFrameRenderer(new BitmapTexture(false), new BitmapTexture(false),
                new FrameBufferTexture(2, GLES20.GL_LINEAR, GLES20.GL_LINEAR, 400, 800, false, false, device),
                new FrameBufferTexture(3, GLES20.GL_LINEAR, GLES20.GL_LINEAR, 400, 800, false, false, device),
                finalTexture, null);
        // onSurfaceChanged gives the controller a 400x800 view before any image is set. The
        // expected field rectangle in the first test is derived from this 400-pixel width.
        new SceneRenderer(controller, new float[] {0, 0, 0, 1}, false, false, false, 0.1f, 100f)
                .onSurfaceChanged(null, 400, 800);
    }

    private void setImages() {
        // Index 1 gets a 200x100 bitmap with 0 and false, and index 2 gets a 100x200 bitmap with
        // 90 and true. The first test expects index 2 to come out turned and mirrored.
        controller.setImage(1, new BitmapImageData(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 0, false), false);
        controller.setImage(2, new BitmapImageData(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888), 90, true), false);
    }

    @Test
    public void layoutOfTwoImagesGivesExpectedRectanglesAndCounts() {
        // Corners are chosen before the images here. The second test sets images with no corner at
        // all.
        controller.setPartCorner(0.5f, 0.5f, controller.timeline.outerPart);
        controller.setPartCorner(0.25f, 0.75f, controller.timeline.innerPart);
        setImages();

        // Setting both images is enough to enable the controller, whether or not corners were
        // chosen first.
        assertTrue(controller.enabled);
        // The outer image is laid out unmirrored from the right edge of its 256x128 texture; the
        // mirrored inner one, turned to 270 degrees, runs down its 128x256 texture.
        assertArrayEquals(new float[] {0.78125f, 0.21875f, -0.78125f, 0f, 0f, 0.78125f}, flat(controller.outerCorners), 1e-6f);
        // Each corner is an (x, y) pair flattened by flat. 0.78125 is 200/256, the image's long
        // side over its 256-texel texture side, and 0.21875 is the 56/256 left over. The inner
        // frame holds the same values as the outer one, but with its second and third corners in
        // swapped order.
        assertArrayEquals(new float[] {0.78125f, 0.21875f, 0f, 0.78125f, -0.78125f, 0f}, flat(controller.innerCorners), 1e-6f);
        // Both extents keep a 2:1 ratio: the landscape outer image, and the portrait inner image
        // after its quarter turn.
        assertArrayEquals(new float[] {4f, 2f}, controller.timeline.outerPart.extent, 1e-6f);
        assertArrayEquals(new float[] {8f, 4f}, controller.timeline.innerPart.extent, 1e-6f);
        // The final surface spans 400/512 of its buffer, cropped to the 1x2 grid's cell aspect and
        // shrunk to 95 %.
        assertEquals(0.01953125f, controller.fieldRect.left, 1e-6f);
        // Horizontally, 400 pixels shrunk to 95 % gives 380, which leaves 10 on each side: 10/512
        // = 0.01953125 and 390/512 = 0.76171875. Vertically the rectangle runs from 105/512 to
        // 295/512, which is 190 pixels (half its width), with top holding the larger value.
        assertEquals(0.76171875f, controller.fieldRect.right, 1e-6f);
        assertEquals(0.57617188f, controller.fieldRect.top, 1e-6f);
        assertEquals(0.20507812f, controller.fieldRect.bottom, 1e-6f);
        assertEquals(1, builder.layout.columns);
        assertEquals(2, builder.layout.rows);
        // spriteCount counts vertices, four per quad. 8 vertices give 8/4*6 = 12 indices, which is
        // two quads, as many as the 1x2 grid has cells.
        assertEquals(8, finalSurface.geometry.spriteCount);
        assertEquals(12, finalSurface.geometry.indexCount);
        ColoredSpriteBatch mesh = outerField.geometry;
        // The same four-vertices-to-six-indices rule holds for the outer field, whose exact count
        // depends on maxFieldsCount. Its bounds must stay within half a unit of the centre.
        assertTrue(mesh.spriteCount > 0 && mesh.indexCount == mesh.spriteCount / 4 * 6);
        assertTrue(outerField.bounds.left >= -0.5f && outerField.bounds.right <= 0.5f);
        assertTrue(controller.acceptsTexture(finalTexture));
    }

    @Test
    public void imagesSetBeforeAnyCornerIsChosenAreLaidOutAroundTheirCentres() {
        // No setPartCorner call comes first, so this checks that layout does not depend on a
        // corner having been chosen. The part length must still come out finite and above zero.
        setImages();

        assertTrue(controller.enabled);
        assertArrayEquals(new float[] {4f, 2f}, controller.timeline.outerPart.extent, 1e-6f);
        assertTrue(controller.timeline.outerPart.length > 0 && controller.timeline.outerPart.length < Float.POSITIVE_INFINITY);
    }

    /**
     * Flattens the first three (x, y) corners of a frame into the six-float order that the asserts
     * use. Any further rows or columns are ignored.
     */
    static float[] flat(float[][] frame) {
        return new float[] {frame[0][0], frame[0][1], frame[1][0], frame[1][1], frame[2][0], frame[2][1]};
    }
}
