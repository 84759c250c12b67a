/*
 * Drives a looping two-photo animation on a scene node: an outer and an inner photo each grow by a
 * factor of 1.125 per time unit around a chosen corner point, and each growth phase ends in a
 * cross-fade to a field layer built toward the other photo. setImage must run for image type 1 and
 * for type 2 first; the second call enables the node and runs updateImage, which derives each
 * part's extent, chains the four state time spans from 0 to the cycle total, builds all surface
 * geometry and seeks into the cycle. advance, setProgress and setCyclePosition then move
 * cyclePosition, and setCyclePosition picks the current state and enables, scales, rotates and
 * fades only that part's layers. Touch calls route a drag to the outer or inner TileScroller by
 * the active phase, and stopTouch stores a new corner and rebuilds. The timeline, corner arrays,
 * transforms and scratch buffers are shared by these methods, and graphics is cast to
 * PhotoFrameRenderer and BaseRenderer throughout.
 */
package app.overlay;

import ads.loader.ImageInfo;
import app.device.AbstractDeviceInfo;
import app.device.DeviceInfo;
import app.gallery.grid.geometry.TileGeometryBuilder;
import app.gallery.grid.scroll.TileScroller;
import app.gl.texture.draw.PhotoFrameRenderer;
import app.gl.texture.draw.Renderable;
import app.photo.description.ImageData;
import app.render.batch.ColoredSpriteBatch;
import app.render.batch.GeometryBuilder;
import app.render.batch.FieldGeometryBuilder;
import app.render.batch.Paintable;
import app.render.batch.PointGeometry;
import app.render.batch.RenderState;
import app.render.batch.TextureFrame;
import app.render.geometry.Geometry;
import app.render.geometry.GridGeometry;
import app.render.gl.BaseRenderer;
import app.render.gl.FrameBufferTexture;
import app.render.gl.Texture;
import app.util.MathUtils;
import com.evdenor.corelibrary.common.Rectangle;
import java.util.Locale;
import ui.scene.Camera;
import ui.scene.SceneNode;

/**
 * Scene node holding the two photo surfaces, their field and template layers, the final surface
 * and optional touch scrollers as children; it stays disabled until both images have been set, and
 * every method that reads graphics needs it to be a PhotoFrameRenderer, so any other renderer
 * fails with a ClassCastException.
 */
public class FlyPhotoController extends SceneNode<Geometry, Renderable> implements OverlayLayer {

    /**
     * Base of all exponential scaling here: a layer's scale is 1.125 raised to the time spent in a
     * state, and durations are log base 1.125 of a required size ratio. Example: growing by a
     * factor of 2 takes ln 2 / ln 1.125, about 5.885 time units.
     */
    private static final float BACKGROUND_ZOOM = 1.125f;

    /**
     * Percentage margin for corner fractions: setPartCorner clamps them to 0.05..0.95, so no side
     * of the image gets a zero margin in computePartScale.
     */
    private static final int IMAGE_MIN_VISIBLE_FRACTION = 5;

    /**
     * Part flag for the outer photo; its states carry it in their ids and getActivePhase returns
     * it.
     */
    private static final int FLY_STATE_OUTER = 0x100;

    /**
     * Part flag for the inner photo, used the same way as the outer flag.
     */
    private static final int FLY_STATE_INNER = 0x200;

    /**
     * Ids join a part flag with 1 for the background state and 2 for the transition state, e.g.
     * 0x100 | 2 for the outer transition; FlyPart builds its two states with the same expressions,
     * so getStateById and the switches below find them.
     */
    private static final int STATE_ID_BACKGROUND_OUTER = FLY_STATE_OUTER | 1;
    private static final int STATE_ID_TRANSITION_OUTER = FLY_STATE_OUTER | 2;
    private static final int STATE_ID_BACKGROUND_INNER = FLY_STATE_INNER | 1;
    private static final int STATE_ID_TRANSITION_INNER = FLY_STATE_INNER | 2;

    /**
     * Holds both parts, their state time spans and the time-unit length; updateImage rewrites the
     * spans and every seek reads them.
     */
    public final FlyTimeline timeline = new FlyTimeline();
    /**
     * Two-float scratch buffer: layoutImage uses it for the texture fit, and
     * computeTransitionDuration has computeFieldSize write the field size into it; neither keeps a
     * value across calls.
     */
    public final float[] scratchScale = new float[2];

    /**
     * Width, height, rotation and mirrored flag of each photo, written by layoutImage; their
     * aspect ratios drive extents, durations and field layouts in updateImage.
     */
    public ImageInfo outerTransform = new ImageInfo();
    public ImageInfo innerTransform = new ImageInfo();
    /**
     * Parameter block that layoutSurfaces refills on each call; its bounds and clipRect point at
     * outerRect and innerRect, so the second layoutSurfaces call overwrites what the first one
     * wrote.
     */
    public final RenderState renderParams = new RenderState();
    public final Rectangle outerRect = new Rectangle();
    public final Rectangle innerRect = new Rectangle();
    /**
     * Parameters for the final surface layout; updateImage points its bounds at fieldRect before
     * filling fieldRect, which works because both refer to the same object.
     */
    public final TextureFrame zoomParams = new TextureFrame();
    public final Rectangle fieldRect = new Rectangle();

    /**
     * Three rows per photo: row 0 is a UV origin and rows 1 and 2 are UV steps along the surface's
     * x and y; layoutImage writes them and drawSurface maps every grid vertex through them.
     */
    public final float[][] outerCorners = { {0f, 0f}, {1f, 0f}, {0f, 1f} };
    public final float[][] innerCorners = { {0f, 0f}, {1f, 0f}, {0f, 1f} };

    public final GeometryBuilder geometryBuilder;
    public final Paintable templateBuilder;
    public final DeviceInfo deviceInfo;

    public final DirectionLayer outerFieldSurface;
    public final DirectionLayer innerFieldSurface;
    public final SizedLayer outerSurface;
    public final SizedLayer innerSurface;
    public final IndexedLayer outerTemplate;
    public final IndexedLayer innerTemplate;

    public final OffsetLayer finalSurface;
    /**
     * Only decides whether updateImage calls finalSurface.applyOffset.
     */
    public final boolean showFinalSurface;

    public final TileScroller outerTouchHandler;
    public final TileScroller innerTouchHandler;

    /**
     * When false, advance steps time backward, computeRotationDelta negates the angle and
     * setProgress mirrors its input (p becomes 1 - p).
     */
    public boolean forward = true;
    /**
     * Set by touchDown and cleared by onTouchRelease and reset; while true, advance returns false
     * without moving the cycle.
     */
    public boolean touchActive;
    /**
     * Current time in the cycle; setCyclePosition keeps it in 0..total duration.
     */
    public float cyclePosition;
    /**
     * Passed to the field and point builders; computeBackgroundDuration maps it to a target width
     * of zoomLevel * 39.925 + 0.075, e.g. 0.5 gives 20.0375, and 0..1 gives 0.075..40.
     */
    public float zoomLevel = 0.5f;
    public float zoomOffset = 0f;
    /**
     * 1 turns a part through -360 degrees and 2 through +360; any other value gives no angle in
     * computeRotationDelta, yet any non-zero value still makes calculateZoom and computePartScale
     * size layers for the screen diagonal.
     */
    public int rotationMode = 0;
    /**
     * Mirror settings are only forwarded to buildLayout for the final surface.
     */
    public int mirrorType = 0;
    public int mirrorState = 0;
    /**
     * Set by setImage for each photo and cleared by reset; setImage refuses to set a photo twice
     * and enables the node once both flags are true.
     */
    public boolean outerReady;
    public boolean innerReady;

    /**
     * Told about each completed updateImage; may be null.
     */
    public OverlayLayer.Callback listener;

    /**
     * Rejects null for every layer, the geometry builder and the device info, but accepts null for
     * templateBuilder and both scrollers; if any of those is null, hasTouchHandlers is false and
     * all touch methods return at once.
     */
    public FlyPhotoController(
            GeometryBuilder geometryBuilder,
            Paintable templateBuilder,
            DeviceInfo deviceInfo,
            SizedLayer outerSurface,
            SizedLayer innerSurface,
            IndexedLayer outerTemplate,
            IndexedLayer innerTemplate,
            DirectionLayer outerFieldSurface,
            DirectionLayer innerFieldSurface,
            OffsetLayer finalSurface,
            TileScroller outerTouchHandler,
            TileScroller innerTouchHandler,
            boolean showFinalSurface
    ) {
        if (geometryBuilder == null) {
            throw new IllegalArgumentException("geometryBuilder cannot be null.");
        }

        if (deviceInfo == null) {
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
        }

        if (outerSurface == null) {
            throw new IllegalArgumentException("outerSurface cannot be null.");
        }

        if (innerSurface == null) {
            throw new IllegalArgumentException("innerSurface cannot be null.");
        }

        if (outerTemplate == null) {
            throw new IllegalArgumentException("outerTemplate cannot be null.");
        }

        if (innerTemplate == null) {
            throw new IllegalArgumentException("innerTemplate cannot be null.");
        }

        if (outerFieldSurface == null) {
            throw new IllegalArgumentException("outerFieldSurface cannot be null.");
        }

        if (innerFieldSurface == null) {
            throw new IllegalArgumentException("innerFieldSurface cannot be null.");
        }

        if (finalSurface == null) {
            throw new IllegalArgumentException("finalSurface cannot be null.");
        }

        this.geometryBuilder = geometryBuilder;
        this.templateBuilder = templateBuilder;
        this.deviceInfo = deviceInfo;

        this.outerFieldSurface = outerFieldSurface;
        this.children.add(this.outerFieldSurface);
        this.innerFieldSurface = innerFieldSurface;
        this.children.add(this.innerFieldSurface);
        this.outerSurface = outerSurface;
        this.children.add(this.outerSurface);
        this.innerSurface = innerSurface;
        this.children.add(this.innerSurface);
        this.outerTemplate = outerTemplate;
        this.children.add(this.outerTemplate);
        this.innerTemplate = innerTemplate;
        this.children.add(this.innerTemplate);
        this.finalSurface = finalSurface;
        this.children.add(this.finalSurface);

        // Scrollers start disabled and are added as children only when given.
        this.outerTouchHandler = outerTouchHandler;
        if (this.outerTouchHandler != null) {
            this.outerTouchHandler.enabled = false;
            this.children.add(this.outerTouchHandler);
        }

        this.innerTouchHandler = innerTouchHandler;
        if (this.innerTouchHandler != null) {
            this.innerTouchHandler.enabled = false;
            this.children.add(this.innerTouchHandler);
        }

        // Stays disabled until setImage has received both photos; reset sets it back to false.
        this.enabled = false;
        this.showFinalSurface = showFinalSurface;
    }

    /**
     * Framebuffer that the final surface layout reads; its size gives the aspect ratio used in
     * updateImage.
     */
    public FrameBufferTexture getFinalTexture() {
        return ((PhotoFrameRenderer) graphics).finalTemplateTexture;
    }

    public FrameBufferTexture getInnerTexture() {
        return ((PhotoFrameRenderer) graphics).innerTemplateTexture;
    }

    public FrameBufferTexture getOuterTexture() {
        return ((PhotoFrameRenderer) graphics).outerTemplateTexture;
    }

    /**
     * Hands imageData to the renderer for layer imageType, records the photo's size, rotation and
     * mirrored flag in imageInfo, fits the photo into its texture and writes the origin and step
     * rows into layout. rotation must be 0, 90, 180 or 270, otherwise either switch throws
     * IllegalStateException after the image has already been passed to the renderer.
     */
    public final void layoutImage(int imageType, ImageInfo imageInfo, float[][] layout, Texture texture, ImageData imageData, int rotation, boolean loadImmediately) {
        // The mirrored flag is stored in imageInfo.mirrored and selects the layout branch below.
        final boolean mirrored = imageData.mirrored;
        ((PhotoFrameRenderer) graphics).loadLayerImage(imageType, imageData, loadImmediately);

        // The if below only copies values that differ, so afterwards imageInfo always matches
        // these four values.
        final int width = imageData.getWidth();
        final int height = imageData.getHeight();
        if (imageInfo.width != width ||
            imageInfo.height != height ||
            imageInfo.rotation != rotation ||
            imageInfo.mirrored != mirrored) {
            imageInfo.width = width;
            imageInfo.height = height;
            imageInfo.rotation = rotation;
            imageInfo.mirrored = mirrored;
        }

        float imageRatio = imageInfo.getAspectRatio();

        float[] uvScale = this.scratchScale;
        // For 90 and 270 the texture's width and height swap, so the aspect comparison below works
        // in the photo's displayed orientation.
        switch (imageInfo.rotation) {
            case 0:
            case 180: {
                uvScale[0] = texture.getWidth();
                uvScale[1] = texture.getHeight();
                break;
            }

            case 90:
            case 270: {
                uvScale[0] = texture.getHeight();
                uvScale[1] = texture.getWidth();
                break;
            }

            default: {
                throw new IllegalStateException("Invalid preview image rotation.");
            }
        }

        float textureWidth = uvScale[0];
        float textureHeight = uvScale[1];

        // Fits the photo inside the texture and keeps the fraction of each axis it covers.
        // Example: a 1000 x 1000 texture with ratio 2 gives {1, 0.5}; with ratio 0.5 it gives
        // {0.5, 1}.
        if (imageRatio > textureWidth / textureHeight) {
            uvScale[0] = 1f;
            uvScale[1] = textureWidth / imageRatio / textureHeight;
        } else {
            uvScale[0] = textureHeight * imageRatio / textureWidth;
            uvScale[1] = 1f;
        }

        // Chooses the direction of the UV steps from rotation and mirroring; each branch then
        // scales the rows by the fitted fractions.
        switch (imageInfo.rotation) {
            case 0: {
                final float sx = uvScale[0];
                final float sy = uvScale[1];
                // Mirrored: start at minU, minV and step toward maxU along x; unmirrored: start at
                // maxU and step back toward minU; both step toward maxV along y.
                if (mirrored) {
                    layout[0][0] = texture.getMinU();
                    layout[0][1] = texture.getMinV();
                    layout[1][0] = texture.getMaxU() - texture.getMinU();
                    layout[1][1] = 0f;
                    layout[2][0] = 0f;
                    layout[2][1] = texture.getMaxV() - texture.getMinV();

                    MathUtils.scaleHorizontal(layout, sx);
                    MathUtils.scaleVertical(layout, sy);
                } else {
                    layout[0][0] = texture.getMaxU();
                    layout[0][1] = texture.getMinV();
                    layout[1][0] = texture.getMinU() - texture.getMaxU();
                    layout[1][1] = 0f;
                    layout[2][0] = 0f;
                    layout[2][1] = texture.getMaxV() - texture.getMinV();

                    MathUtils.scaleHorizontal(layout, sx);
                    MathUtils.scaleVertical(layout, sy);
                }
                break;
            }

            case 90: {
                final float sx = uvScale[0];
                final float sy = uvScale[1];
                // Differences of equal values are zero here, so row 1 steps only along V and row 2
                // only along U; this axis swap is why the Rotated scale helpers are used for 90
                // and 270. Mirrored starts at minU, maxV with a +U y step; unmirrored starts at
                // maxU, maxV with a -U y step.
                if (mirrored) {
                    layout[0][0] = texture.getMinU();
                    layout[0][1] = texture.getMaxV();
                    layout[1][0] = texture.getMinU() - texture.getMinU();
                    layout[1][1] = texture.getMinV() - texture.getMaxV();
                    layout[2][0] = texture.getMaxU() - texture.getMinU();
                    layout[2][1] = texture.getMaxV() - texture.getMaxV();

                    MathUtils.scaleHorizontalRotated(layout, sx);
                    MathUtils.scaleVerticalRotated(layout, sy);
                } else {
                    layout[0][0] = texture.getMaxU();
                    layout[0][1] = texture.getMaxV();
                    layout[1][0] = texture.getMaxU() - texture.getMaxU();
                    layout[1][1] = texture.getMinV() - texture.getMaxV();
                    layout[2][0] = texture.getMinU() - texture.getMaxU();
                    layout[2][1] = texture.getMaxV() - texture.getMaxV();

                    MathUtils.scaleHorizontalRotated(layout, sx);
                    MathUtils.scaleVerticalRotated(layout, sy);
                }
                break;
            }

            case 180: {
                final float sx = uvScale[0];
                final float sy = uvScale[1];
                // Both 180 branches step toward minV along y; mirrored starts at maxU and steps
                // toward minU along x, unmirrored starts at minU and steps toward maxU.
                if (mirrored) {
                    layout[0][0] = texture.getMaxU();
                    layout[0][1] = texture.getMaxV();
                    layout[1][0] = texture.getMinU() - texture.getMaxU();
                    layout[1][1] = texture.getMaxV() - texture.getMaxV();
                    layout[2][0] = texture.getMaxU() - texture.getMaxU();
                    layout[2][1] = texture.getMinV() - texture.getMaxV();

                    MathUtils.scaleHorizontal(layout, sx);
                    MathUtils.scaleVertical(layout, sy);
                } else {
                    layout[0][0] = texture.getMinU();
                    layout[0][1] = texture.getMaxV();
                    layout[1][0] = texture.getMaxU() - texture.getMinU();
                    layout[1][1] = texture.getMaxV() - texture.getMaxV();
                    layout[2][0] = texture.getMinU() - texture.getMinU();
                    layout[2][1] = texture.getMinV() - texture.getMaxV();

                    MathUtils.scaleHorizontal(layout, sx);
                    MathUtils.scaleVertical(layout, sy);
                }
                break;
            }

            case 270: {
                final float sx = uvScale[0];
                final float sy = uvScale[1];
                // Here row 1 steps toward maxV and row 2 only along U; mirrored starts at maxU,
                // minV with a -U y step, unmirrored starts at minU, minV with a +U y step.
                if (mirrored) {
                    layout[0][0] = texture.getMaxU();
                    layout[0][1] = texture.getMinV();
                    layout[1][0] = texture.getMaxU() - texture.getMaxU();
                    layout[1][1] = texture.getMaxV() - texture.getMinV();
                    layout[2][0] = texture.getMinU() - texture.getMaxU();
                    layout[2][1] = texture.getMinV() - texture.getMinV();

                    MathUtils.scaleHorizontalRotated(layout, sx);
                    MathUtils.scaleVerticalRotated(layout, sy);
                } else {
                    layout[0][0] = texture.getMinU();
                    layout[0][1] = texture.getMinV();
                    layout[1][0] = texture.getMinU() - texture.getMinU();
                    layout[1][1] = texture.getMaxV() - texture.getMinV();
                    layout[2][0] = texture.getMaxU() - texture.getMinU();
                    layout[2][1] = texture.getMinV() - texture.getMinV();

                    MathUtils.scaleHorizontalRotated(layout, sx);
                    MathUtils.scaleVerticalRotated(layout, sy);
                }
                break;
            }

            default: {
                throw new IllegalStateException("Invalid preview image rotation.");
            }
        }
    }

    /**
     * Milliseconds per time unit, read by advance. Example: with the default 75, a 16 ms frame
     * moves the cycle by about 0.213 units. Zero or negative values are rejected because advance
     * divides by this value.
     */
    public void setTimeStep(float duration) {
        if (duration <= 0) {
            throw new IllegalArgumentException("timeStep cannot be <= 0.");
        }

        this.timeline.duration = duration;
    }

    @Override
    public boolean acceptsTexture(FrameBufferTexture texture) {
        return true;
    }

    /**
     * Wraps the requested time into 0..total; Java's % keeps the dividend's sign, so -2 with a
     * total of 10 gives -2 and is then lifted to 8. The total is only positive after updateImage
     * has set the part lengths, so this needs the node to have been built first.
     */
    public final void setCyclePosition(float absoluteCyclePosition) {
        float duration = this.timeline.getTotalDuration();
        absoluteCyclePosition = absoluteCyclePosition % duration;
        if (absoluteCyclePosition < 0f) {
            this.cyclePosition = duration + absoluteCyclePosition;
        } else {
            this.cyclePosition = absoluteCyclePosition;
        }

        // Disables the other part's layers, then lays out the current part's layers for its state.
        FlyTimeline.FlyState state = this.timeline.getStateAtTime(this.cyclePosition);
        switch (state.id) {
            case STATE_ID_BACKGROUND_OUTER: {
                this.innerSurface.enabled = false;
                this.innerFieldSurface.enabled = false;
                this.applySingleState(this.outerSurface, this.outerFieldSurface, state, this.timeline.outerPart);
                break;
            }
            case STATE_ID_TRANSITION_OUTER: {
                this.innerSurface.enabled = false;
                this.innerFieldSurface.enabled = false;
                // The cross-fade also needs the background state, because rotation and surface
                // growth keep counting from the background's start, so the surface does not jump
                // in size when the transition begins.
                FlyTimeline.FlyState background = this.timeline.getStateById(STATE_ID_BACKGROUND_OUTER);
                this.applyCrossfade(this.outerSurface, this.outerFieldSurface, state, background, this.timeline.outerPart);
                break;
            }
            case STATE_ID_BACKGROUND_INNER: {
                this.outerSurface.enabled = false;
                this.outerFieldSurface.enabled = false;
                this.applySingleState(this.innerSurface, this.innerFieldSurface, state, this.timeline.innerPart);
                break;
            }

            case STATE_ID_TRANSITION_INNER: {
                this.outerSurface.enabled = false;
                this.outerFieldSurface.enabled = false;
                FlyTimeline.FlyState background = this.timeline.getStateById(STATE_ID_BACKGROUND_INNER);
                this.applyCrossfade(this.innerSurface, this.innerFieldSurface, state, background, this.timeline.innerPart);
                break;
            }

            default: {
                throw new IllegalArgumentException(String.format(Locale.US, "State '%d' is not valid.", state.id));
            }
        }
    }

    /**
     * Clamps both fractions to 0.05..0.95; for example 0.99 becomes 0.95 and 0.01 becomes 0.05.
     */
    public final void setPartCorner(float cornerX, float cornerY, FlyTimeline.FlyPart part) {
        part.fractions[0] = MathUtils.clamp(cornerX, IMAGE_MIN_VISIBLE_FRACTION / 100f, 1 - IMAGE_MIN_VISIBLE_FRACTION / 100f);
        part.fractions[1] = MathUtils.clamp(cornerY, IMAGE_MIN_VISIBLE_FRACTION / 100f, 1 - IMAGE_MIN_VISIBLE_FRACTION / 100f);
    }

    /**
     * Tells which photo a touch belongs to: the background state's own part, or during a
     * transition the part being left for its first quarter and the next part afterward. Example:
     * transition 10..14 at 11.5 is 1.5 units in, past the quarter of 1, so the outer transition
     * reports the inner part.
     */
    public final int getActivePhase() {
        FlyTimeline.FlyState state = this.timeline.getStateAtTime(this.cyclePosition);
        switch (state.id) {
            case STATE_ID_BACKGROUND_OUTER: {
                return FLY_STATE_OUTER;
            }
            case STATE_ID_TRANSITION_OUTER: {
                if ((this.cyclePosition - state.startTime) > ((state.endTime - state.startTime) / 4)) {
                    return FLY_STATE_INNER;
                } else {
                    return FLY_STATE_OUTER;
                }
            }
            case STATE_ID_BACKGROUND_INNER: {
                return FLY_STATE_INNER;
            }

            case STATE_ID_TRANSITION_INNER: {
                if ((this.cyclePosition - state.startTime) > ((state.endTime - state.startTime) / 4)) {
                    return FLY_STATE_OUTER;
                } else {
                    return FLY_STATE_INNER;
                }
            }

            default: {
                throw new IllegalArgumentException(String.format(Locale.US, "State '%d' is not valid.", state.id));
            }
        }
    }

    /**
     * Image type 1 reads the outer part's corner; any other value reads the inner part's.
     */
    public void getCorner(int imageType, float[] point) {
        if (imageType == 1) {
            point[0] = this.timeline.outerPart.fractions[0];
            point[1] = this.timeline.outerPart.fractions[1];
        } else {
            point[0] = this.timeline.innerPart.fractions[0];
            point[1] = this.timeline.innerPart.fractions[1];
        }
    }

    /**
     * Despite the name, it seeks to two thirds of the inner-to-outer transition. Example: a span
     * from 20 to 26 gives position 20 + 6 / 3 * 2 = 24. Does nothing while disabled.
     */
    public void seekToMidpoint() {
        if (!this.enabled) {
            return;
        }

        FlyTimeline.FlyState state = this.timeline.getStateById(STATE_ID_TRANSITION_INNER);
        float cycleDuration = state.endTime - state.startTime;
        float position = state.startTime + (cycleDuration / 3f * 2f);
        this.setCyclePosition(position);
    }

    /**
     * All three are needed: the two scrollers for drags and templateBuilder, cast to
     * TileGeometryBuilder in updateTouchHandler.
     */
    public final boolean hasTouchHandlers() {
        return this.innerTouchHandler != null && this.outerTouchHandler != null && this.templateBuilder != null;
    }

    /**
     * Unloads both layer images by passing null and clears the ready flags so setImage accepts new
     * photos; corner fractions, transforms, modes and the timeline keep their values.
     */
    public void reset() {
        if (!this.enabled) {
            return;
        }

        this.enabled = false;

        PhotoFrameRenderer renderer = (PhotoFrameRenderer) this.graphics;
        renderer.loadLayerImage(1, null, false);
        renderer.loadLayerImage(2, null, false);

        this.touchActive = false;
        this.cyclePosition = 0f;
        this.innerReady = false;
        this.outerReady = false;
    }

    /**
     * Rebuilds all derived layout after a photo, corner, rotation or mirror change. Order matters:
     * extents first, then the chained state times, then the part lengths, geometry, field bounds,
     * effective starts and finally the seek that needs the new total.
     */
    public void updateImage(boolean updateHandlers) {
        if (!this.enabled) {
            return;
        }

        // Camera bounds give the visible area that every extent, duration and normalized rectangle
        // here is measured against.
        final Camera camera = ((BaseRenderer) this.graphics).projectionParameters;
        if (camera == null) {
            throw new IllegalStateException("viewProjectionParameters cannot be null when updating image.");
        }

        // Extents must be set before the state times below, because computeBackgroundDuration and
        // computeTransitionDuration read them.
        this.computePartScale(this.timeline.outerPart, this.outerTransform, camera);
        this.computePartScale(this.timeline.innerPart, this.innerTransform, camera);

        // Outer background state.
        FlyTimeline.FlyState state = this.timeline.getStateById(STATE_ID_BACKGROUND_OUTER);
        // Spans are chained end to start: outer background from 0 to a, outer transition from a to
        // b, inner background from b to c, inner transition from c to d, so d is the cycle total.
        // Example: 6, 3, 5 and 4 units give 0..6, 6..9, 9..14 and 14..18.
        state.startTime = 0f;
        state.endTime = state.startTime + this.computeBackgroundDuration(this.timeline.outerPart.extent, this.outerTransform, camera);

        // Outer/inner transition state.
        state = this.timeline.getStateById(STATE_ID_TRANSITION_OUTER);
        state.startTime = this.timeline.getStateById(STATE_ID_BACKGROUND_OUTER).endTime;
        // The outer transition leads into the inner photo, so its length comes from the inner
        // photo's ratio and extent.
        state.endTime = state.startTime + this.computeTransitionDuration(this.innerTransform.getAspectRatio(), this.timeline.innerPart.extent, camera);

        // The outer part's length is known once both its states have times; it must be set before
        // any seek, because getTotalDuration sums the part lengths.
        this.timeline.outerPart.computeLength();

        // Inner background state.
        state = this.timeline.getStateById(STATE_ID_BACKGROUND_INNER);
        state.startTime = this.timeline.getStateById(STATE_ID_TRANSITION_OUTER).endTime;
        state.endTime = state.startTime + this.computeBackgroundDuration(this.timeline.innerPart.extent, this.innerTransform, camera);

        // Inner/outer transition state.
        state = this.timeline.getStateById(STATE_ID_TRANSITION_INNER);
        state.startTime = this.timeline.getStateById(STATE_ID_BACKGROUND_INNER).endTime;
        // Likewise the inner transition leads back to the outer photo and uses the outer photo's
        // ratio and extent.
        state.endTime = state.startTime + this.computeTransitionDuration(this.outerTransform.getAspectRatio(), this.timeline.outerPart.extent, camera);

        this.timeline.innerPart.computeLength();

        // Regenerates each photo surface's grid with its texture corner mapping before the
        // surfaces are placed.
        this.drawSurface(this.outerSurface, this.outerCorners);
        this.drawSurface(this.innerSurface, this.innerCorners);

        // Each part is laid out from its own corner, aimed at the other part's corner and ratio,
        // with the other photo's corners as target and its own template framebuffer as clip
        // source.
        layoutSurfaces(camera, this.outerTemplate, this.outerFieldSurface,
                STATE_ID_BACKGROUND_OUTER, this.timeline.innerPart.fractions, this.timeline.outerPart.fractions, this.innerTransform.getAspectRatio(),
                this.outerSurface, this.outerCorners, this.innerCorners, this.timeline.outerPart, ((PhotoFrameRenderer) graphics).outerTemplateTexture);

        layoutSurfaces(camera, this.innerTemplate, this.innerFieldSurface,
                STATE_ID_BACKGROUND_INNER, this.timeline.outerPart.fractions, this.timeline.innerPart.fractions, this.outerTransform.getAspectRatio(),
                this.innerSurface, this.innerCorners, this.outerCorners, this.timeline.innerPart, ((PhotoFrameRenderer) graphics).innerTemplateTexture);

        FrameBufferTexture texture = getFinalTexture();
        this.zoomParams.texture = camera;
        this.zoomParams.bounds = this.fieldRect;
        // The float cast keeps the division from being integer division; a 1920 x 1080 framebuffer
        // gives about 1.778.
        this.zoomParams.scale = (float) texture.width / texture.height;
        FrameBufferTexture finalTexture = getFinalTexture();

        this.fieldRect.left = 0f;
        this.fieldRect.right = finalTexture.getMaxU();
        this.fieldRect.top = finalTexture.getMaxV();
        this.fieldRect.bottom = 0f;

        ((FieldGeometryBuilder) this.geometryBuilder).buildLayout(this.finalSurface.geometry, this.zoomParams, zoomOffset, mirrorType, mirrorState);

        // Reads the field bounds written by layoutSurfaces and the transition times set above, so
        // it has to run after both.
        calculateZoom(this.timeline.getStateById(STATE_ID_TRANSITION_OUTER), this.outerFieldSurface, camera);
        calculateZoom(this.timeline.getStateById(STATE_ID_TRANSITION_INNER), this.innerFieldSurface, camera);

        // setImage asks for the scroller update; stopTouch, setRotationMode and setMirror pass
        // false.
        if (updateHandlers && this.hasTouchHandlers()) {
            this.updateTouchHandler(this.outerTouchHandler, this.outerTransform.getAspectRatio(), this.outerCorners, camera, this.timeline.outerPart.fractions);
            this.updateTouchHandler(this.innerTouchHandler, this.innerTransform.getAspectRatio(), this.innerCorners, camera, this.timeline.innerPart.fractions);
        }

        // Any earlier position is dropped here; stopTouch seeks again right after this call.
        this.seekToMidpoint();

        if (showFinalSurface) {
            this.finalSurface.applyOffset();
        }

        if (this.listener != null) {
            this.listener.onChanged();
        }
    }

    public void touchDown(float x, float y) {
        // A new drag is ignored while either scroller is still dragging.
        if (!this.hasTouchHandlers() || !this.enabled || this.outerTouchHandler.dragging || this.innerTouchHandler.dragging) {
            return;
        }

        this.touchActive = true;

        // The drag starts from the active part's current corner.
        if (this.getActivePhase() == FLY_STATE_OUTER) {
            this.outerTouchHandler.startDrag(x, y, this.timeline.outerPart.fractions[0], this.timeline.outerPart.fractions[1]);
        } else {
            this.innerTouchHandler.startDrag(x, y, this.timeline.innerPart.fractions[0], this.timeline.innerPart.fractions[1]);
        }
    }

    /**
     * Forwards the move to whichever scroller is dragging; the outer one is checked first.
     */
    public void moveTouch(float x, float y) {
        if (!this.hasTouchHandlers() || !this.enabled) {
            return;
        }

        if (this.outerTouchHandler.dragging) {
            this.outerTouchHandler.continueDrag(x, y, this.timeline.outerPart.fractions[0], this.timeline.outerPart.fractions[1]);
        } else if (this.innerTouchHandler.dragging) {
            this.innerTouchHandler.continueDrag(x, y, this.timeline.innerPart.fractions[0], this.timeline.innerPart.fractions[1]);
        }
    }

    /**
     * Clears touchActive so advance resumes, then lets the dragging scroller finish with result.
     */
    public void onTouchRelease(float[] result) {
        if (!this.hasTouchHandlers() || !this.enabled) {
            return;
        }

        this.touchActive = false;

        if (this.outerTouchHandler.dragging) {
            this.outerTouchHandler.endDrag(result);
        } else if (this.innerTouchHandler.dragging) {
            this.innerTouchHandler.endDrag(result);
        }
    }

    /**
     * Stores the point as the corner of the active part, or of both parts when shared is true,
     * rebuilds the layout, then restarts at the start of that part's background state;
     * setPartCorner clamps the point first.
     */
    public void stopTouch(float x, float y, boolean shared) {
        if (!this.hasTouchHandlers() || !this.enabled) {
            return;
        }

        int phase = this.getActivePhase();
        if (phase == FLY_STATE_OUTER) {
            this.setPartCorner(x, y, this.timeline.outerPart);
            if (shared) {
                this.setPartCorner(x, y, this.timeline.innerPart);
            }
        } else {
            this.setPartCorner(x, y, this.timeline.innerPart);
            if (shared) {
                this.setPartCorner(x, y, this.timeline.outerPart);
            }
        }

        this.updateImage(false);

        FlyTimeline.FlyState state;
        if (phase == FLY_STATE_OUTER) {
            state = this.timeline.getStateById(STATE_ID_BACKGROUND_OUTER);
        } else {
            state = this.timeline.getStateById(STATE_ID_BACKGROUND_INNER);
        }
        this.setCyclePosition(state.startTime);
    }

    /**
     * Maps progress 0..1 onto the whole cycle after optional reversal and clamping. Example: 0.25
     * with forward false becomes 0.75, so the position is 0.75 times the total. Throws while
     * disabled.
     */
    public void setProgress(float progress) {
        if (!this.enabled) {
            throw new IllegalStateException("Unable to get the cycle duration - photo constellation is not initialized.");
        }

        if (!this.forward) {
            progress = 1f - progress;
        }

        progress = MathUtils.clamp(progress, 0f, 1f);
        this.setCyclePosition(this.timeline.getTotalDuration() * progress);
    }

    /**
     * Moves the cycle by the elapsed milliseconds, limited to 100 ms per call. Example: a 250 ms
     * gap counts as 100 ms, which with the default 75 ms unit is about 1.333 units. Returns false
     * without moving while disabled or while a touch is active.
     */
    public boolean advance(long timeStep) {
        if (!this.enabled) {
            return false;
        }

        if (this.touchActive) {
            return false;
        }

        timeStep = Math.min(1000L / 10L, timeStep);

        float timeStepWeight = timeStep / this.timeline.duration;
        if (!this.forward) {
            timeStepWeight = -timeStepWeight;
        }

        float absolutePosition = this.cyclePosition + timeStepWeight;
        this.setCyclePosition(absolutePosition);

        return true;
    }

    /**
     * Accepts each photo once before the node is enabled, and only after the renderer has
     * projection parameters; a mirrored photo's rotation is negated modulo 360, so 90 becomes 270
     * while 0 and 180 stay as they are.
     */
    public void setImage(int imageType, ImageData imageData, boolean loadImmediately) {
        if (this.enabled) {
            throw new IllegalStateException("Image cannot be updated once initialized.");
        }

        if (((BaseRenderer) this.graphics).projectionParameters == null) {
            throw new IllegalStateException("viewProjectionParameters cannot be null when updating image.");
        }

        int targetRotationAngle = imageData.rotation;
        if (imageData.mirrored) {
            targetRotationAngle = (-targetRotationAngle + 360) % 360;
        }

        // Type 1 is the outer photo and type 2 the inner one; any other type throws.
        switch (imageType) {
            case 1: {
                if (this.outerReady) {
                    throw new IllegalStateException("Outer image cannot be initialized more than once.");
                }

                this.layoutImage(imageType, this.outerTransform, this.outerCorners, ((PhotoFrameRenderer) this.graphics).outerTexture, imageData, targetRotationAngle, loadImmediately);
                this.outerReady = true;
                break;
            }
            case 2: {
                if (this.innerReady) {
                    throw new IllegalStateException("Inner image cannot be initialized more than once.");
                }

                this.layoutImage(imageType, this.innerTransform, this.innerCorners, ((PhotoFrameRenderer) this.graphics).innerTexture, imageData, targetRotationAngle, loadImmediately);
                this.innerReady = true;
                break;
            }
            default: {
                throw new IllegalStateException("Not possible to update provided image in current state.");
            }
        }

        // The second photo enables the node and builds the whole layout with the scroller update.
        if (this.innerReady && this.outerReady) {
            this.enabled = true;
            this.updateImage(true);
        }
    }

    /**
     * Shows one photo in its background state: opaque, with the field layer off, rotated by
     * elapsed time over the part length, scaled by 1.125 to the elapsed time and pinned at its
     * corner. Example: 2 units in gives a scale of 1.265625.
     */
    public final void applySingleState(SizedLayer surface, DirectionLayer fieldLayer, FlyTimeline.FlyState state, FlyTimeline.FlyPart part) {
        float rotationAngle = computeRotationDelta(this.cyclePosition - state.startTime, part.length);
        surface.enabled = true;
        surface.setInitialRotation(0f, 0f, rotationAngle);
        fieldLayer.enabled = false;
        surface.alpha = MathUtils.clamp(1f, 0f, 1f);

        float outerScale = (float) Math.pow(BACKGROUND_ZOOM, this.cyclePosition - state.startTime);
        float surfaceWidth = part.extent[0] * outerScale;
        float surfaceHeight = part.extent[1] * outerScale;

        this.placeSurface(surface, surfaceWidth, surfaceHeight, part.fractions[0], part.fractions[1]);
    }

    /**
     * Keeps growing and rotating the photo as in the background state, turns on the field layer
     * with the same rotation, fades the photo out and blends the field layer's two mix weights.
     */
    public final void applyCrossfade(SizedLayer currentSurface, DirectionLayer fieldLayer, FlyTimeline.FlyState transitionState, FlyTimeline.FlyState backgroundState, FlyTimeline.FlyPart operatingPart) {
        float rotationAngle = computeRotationDelta(this.cyclePosition - backgroundState.startTime, operatingPart.length);
        currentSurface.enabled = true;
        currentSurface.setInitialRotation(0f, 0f, rotationAngle);

        fieldLayer.enabled = true;
        fieldLayer.setInitialRotation(0f, 0f, rotationAngle);

        // Fade the surface out from the effective start of the transition.
        float fadeStart = transitionState.effectiveStart;
        // The fade starts at effectiveStart and reaches full after (end - effectiveStart) / 2.5.
        // Example: effectiveStart 10 and end 15 give a span of 2, so at 11 the fade is 0.5 and
        // alpha is 0.5; before effectiveStart alpha stays 1.
        float fadeOpacity = this.cyclePosition >= fadeStart ? Math.min(1f, (this.cyclePosition - fadeStart) / ((transitionState.endTime - fadeStart) / 2.5f)) : 0f;
        currentSurface.alpha = MathUtils.clamp(1f - fadeOpacity, 0f, 1f);

        float outerScale = (float) Math.pow(BACKGROUND_ZOOM, this.cyclePosition - backgroundState.startTime);
        float surfaceWidth = operatingPart.extent[0] * outerScale;
        float surfaceHeight = operatingPart.extent[1] * outerScale;
        this.placeSurface(currentSurface, surfaceWidth, surfaceHeight, operatingPart.fractions[0], operatingPart.fractions[1]);

        // Update field surface.
        float currentScale = (float) Math.pow(BACKGROUND_ZOOM, this.cyclePosition - transitionState.startTime);
        fieldLayer.setScale(currentScale, currentScale, 1f);
        // glide reaches 1 halfway through the transition and is held there. Example: start 10, end
        // 14, at 11 mixCoefs is {0.5, 0.5}.
        float glide = (this.cyclePosition - transitionState.startTime) * 2f / (transitionState.endTime - transitionState.startTime);
        glide = MathUtils.clamp(glide, 0f, 1f);
        fieldLayer.mixCoefs[0] = MathUtils.clamp(1f - glide, 0f, 1f);
        fieldLayer.mixCoefs[1] = MathUtils.clamp(glide, 0f, 1f);
    }

    /**
     * Spreads a full turn over a part: the angle is t / totalTime of -360 or +360 by rotationMode,
     * negated when not forward. Example: t 2, total 8, mode 2, forward gives 90 degrees; other
     * modes give 0.
     */
    public final float computeRotationDelta(float t, float totalTime) {
        float rotationAngle = 0f;
        switch (rotationMode) {
            case 1: {
                rotationAngle = -360f;
                break;
            }

            case 2: {
                rotationAngle = 360f;
                break;
            }
        }

        return t / totalTime * (this.forward ? rotationAngle : -rotationAngle);
    }

    /**
     * Length of a background state: the log base 1.125 of how many times the target width from
     * zoomLevel exceeds the photo's current displayed width. Example: zoomLevel 0.5 gives 20.0375,
     * and with a displayed width of 2.5 the ratio is about 8.015, giving about 17.67 units; a
     * ratio of 1 or less gives 0.
     */
    public final float computeBackgroundDuration(float[] targetDimensions, ImageInfo imageInfo, Camera camera) {
        float w = camera.right - camera.left;
        float zoomFactor = (w / targetDimensions[0]);

        // For 90 and 270 the stored height is the width on screen.
        float imageWidth = (imageInfo.rotation != 0 && imageInfo.rotation != 180 ? imageInfo.height : imageInfo.width) * zoomFactor;

        // Displayed image width in density-independent units.
        float screenMargin = camera.width / imageWidth / ((AbstractDeviceInfo) this.deviceInfo).displayMetrics.density;
        float outerScale = MathUtils.log(BACKGROUND_ZOOM, (zoomLevel * 39.925f + .075f) / screenMargin);

        if (outerScale <= 0f) {
            return 0f;
        }
        return outerScale;
    }

    /**
     * Length of a transition: log base 1.125 of the target part's extent over the field width that
     * computeFieldSize writes into scratchScale. Example: extent width 4 over field width 1 gives
     * about 11.77 units; a ratio of 1 or less gives 0.
     */
    public final float computeTransitionDuration(float srcRatio, float[] targetDimensions, Camera camera) {
        ((FieldGeometryBuilder) this.geometryBuilder).computeFieldSize(camera, srcRatio, this.scratchScale, this.zoomLevel);

        float widthFactor = MathUtils.log(BACKGROUND_ZOOM, targetDimensions[0] / this.scratchScale[0]);

        if (widthFactor <= 0f) {
            return 0f;
        }
        return widthFactor;
    }

    /**
     * Sets a transition's effectiveStart to the moment its field layer, growing by 1.125 per unit
     * from startTime, first covers the visible area. Example: with rotationMode 0, a field bound 2
     * wide and a view 4 wide needing more than any other axis, the zoom is 2 and effectiveStart is
     * startTime + 5.885.
     */
    public final void calculateZoom(FlyTimeline.FlyState flyState, DirectionLayer layer, Camera camera) {
        Rectangle rect = layer.bounds;
        float width = rect.width();
        float height = rect.height();

        float w = camera.right - camera.left;
        float h = camera.top - camera.bottom;
        float nw;
        float nh;

        // Without rotation each axis is compared separately; with rotation both are compared
        // against the diagonal of a square on the longer side, sqrt(2) times that side.
        if (this.rotationMode == 0) {
            nw = w / width;
            nh = h / height;
        } else {
            // A rotating surface has to cover the screen diagonal.
            float length = Math.max(h, w);
            float scale = (float) (Math.sqrt(2 * length * length));
            nw = scale / width;
            nh = scale / height;
        }

        float zoom = Math.max(nw, nh);
        if (zoom > 1f) {
            flyState.effectiveStart = flyState.startTime + MathUtils.log(BACKGROUND_ZOOM, zoom);
        } else {
            flyState.effectiveStart = flyState.startTime;
        }

        // The last check fails whenever the cover time reaches the transition's end, which
        // includes a transition of length 0.
        if (flyState.effectiveStart < flyState.startTime) {
            throw new IllegalStateException("Effective start cannot be before real start in field surface zoom.");
        }

        if (flyState.effectiveStart >= flyState.endTime) {
            throw new IllegalStateException("Effective start cannot come after end in field surface zoom.");
        }
    }

    /**
     * Scales the surface and moves it so the point at (cornerX, cornerY) of its size lands on the
     * timeline pivot. Example: a width of 10 and cornerX 0.3 give an offset of 3 - 5 = -2, so the
     * centre sits 2 right of the pivot and the left edge 3 left of it.
     */
    public final void placeSurface(SizedLayer surface, float sx, float sy, float cornerX, float cornerY) {
        surface.setScale(sx, sy, 1f);
        float cornerOffsetX = surface.getWidth() * cornerX - surface.getWidth() / 2f;
        float cornerOffsetY = surface.getHeight() * cornerY - surface.getHeight() / 2f;
        surface.setPosition(this.timeline.pivot[0] - cornerOffsetX, this.timeline.pivot[1] - cornerOffsetY, -1f);
    }

    /**
     * Resets the surface to the origin at depth -1, fills its grid with 5 floats per vertex
     * spanning 0..1 in both directions, then maps the components starting at index 3 of each
     * vertex through the corner rows before uploading the data.
     */
    public final void drawSurface(SizedLayer surface, float[][] corners) {
        surface.setPosition(0f, 0f, -1f);
        GridGeometry geometry = surface.geometry;
        GridGeometry.generateVertices(geometry.vertexData, 5, geometry.horizontalVerticesCount, geometry.verticalVerticesCount, 0f, 1f, 0f, 1f);
        geometry = surface.geometry;
        for (int y = 0; y < geometry.verticalVerticesCount; y++) {
            for (int x = 0; x < geometry.horizontalVerticesCount; x++) {
                MathUtils.transform(geometry.vertexData, (y * geometry.horizontalVerticesCount + x) * 5, 3, corners);
            }
        }

        geometry.vertexGeometry.setVertices(geometry.vertexData);
    }

    /**
     * Lays out one part's template and field layers for the moment its transition begins: the
     * surface is placed at its size at the end of its background state, the camera area is
     * expressed in that surface's normalized coordinates, and the builders produce the points and
     * mesh from those values.
     */
    public final void layoutSurfaces(Camera camera, IndexedLayer templateLayer, DirectionLayer fieldLayer,
                                        int state, float[] positions, float[] corner, float zoom, SizedLayer surface, float[][] startWorld,
                                float[][] targetWorld, FlyTimeline.FlyPart flyPart, Texture idealTexture) {
        this.renderParams.zoom = zoom;
        this.renderParams.offset[0] = positions[0];
        this.renderParams.offset[1] = positions[1];
        this.renderParams.texture = camera;
        this.renderParams.positions = startWorld;
        this.renderParams.texCoords = targetWorld;
        this.renderParams.bounds = this.outerRect;
        this.renderParams.clipRect = this.innerRect;
        // The clip rectangle's left takes maxU and its right minU, so it runs from maxU to minU
        // horizontally.
        innerRect.left = idealTexture.getMaxU();
        innerRect.right = idealTexture.getMinU();
        innerRect.top = idealTexture.getMaxV();
        innerRect.bottom = idealTexture.getMinV();

        FlyTimeline.FlyState flyState = this.timeline.getStateById(state);
        // Growth over the whole background span, e.g. 1.125 to the 6th power, about 2.027, for a
        // 6-unit background.
        float zoomFactor = (float) Math.pow(BACKGROUND_ZOOM, flyState.endTime - flyState.startTime);
        float width = flyPart.extent[0] * zoomFactor;
        float height = flyPart.extent[1] * zoomFactor;

        this.placeSurface(surface, width, height, corner[0], corner[1]);

        float surfaceWidth = surface.getWidth();
        float surfaceHeight = surface.getHeight();
        float surfaceX = surface.position[0];
        float surfaceY = surface.position[1];

        float surfaceLeft = surfaceX - surfaceWidth / 2f;
        // Vertical values are measured downward from the edge at y + h/2, so they grow as y falls.
        float surfaceBottom = surfaceHeight / 2f + surfaceY;

        // Visible camera area in the surface's normalized coordinates.
        float leftNorm = (camera.left - surfaceLeft) / surfaceWidth;
        float rightNorm = (camera.right - surfaceLeft) / surfaceWidth;
        float topNorm = (surfaceBottom - camera.top) / surfaceHeight;
        float bottomNorm = (surfaceBottom - camera.bottom) / surfaceHeight;

        Rectangle rect = this.outerRect;
        rect.left = leftNorm;
        rect.right = rightNorm;
        // The value measured from camera.top goes into bottom and the one from camera.bottom into
        // top.
        rect.bottom = topNorm;
        rect.top = bottomNorm;

        PointGeometry pointGeometry = templateLayer.geometry;
        float pointScale = ((FieldGeometryBuilder) this.geometryBuilder).buildPoints(pointGeometry, this.renderParams, this.zoomLevel);
        // The template's opacity is the inverse of the scale buildPoints returns; a scale of 2
        // gives alpha 0.5.
        templateLayer.alpha = 1f / pointScale;

        final ColoredSpriteBatch innerSurfaceGeometry = fieldLayer.geometry;
        Rectangle meshBounds = ((FieldGeometryBuilder) this.geometryBuilder).buildMesh(innerSurfaceGeometry, this.renderParams, this.zoomLevel);
        // The mesh bounds are copied into fieldLayer.bounds, which calculateZoom reads later, so a
        // null result is rejected here.
        if (meshBounds == null) {
            throw new IllegalArgumentException("rectangle cannot be null.");
        }

        rect = fieldLayer.bounds;
        rect.left = meshBounds.left;
        rect.right = meshBounds.right;
        rect.top = meshBounds.top;
        rect.bottom = meshBounds.bottom;
    }

    /**
     * Rebuilds a scroller's tile geometry from the photo's ratio and corners, copies the tile
     * bounds, and while a drag is running snaps it to the part's current corner and clears its
     * anchored flag.
     */
    public final void updateTouchHandler(TileScroller scroller, float ratio, float[][] corners, Camera camera,
                                    float[] selected) {
        TileGeometryBuilder tileBuilder = (TileGeometryBuilder) this.templateBuilder;

        Rectangle bounds = tileBuilder.build(scroller.geometry, camera, ratio, corners);
        scroller.tileBounds.left = bounds.left;
        scroller.tileBounds.right = bounds.right;
        scroller.tileBounds.top = bounds.top;
        scroller.tileBounds.bottom = bounds.bottom;

        float offsetX = selected[0];
        float offsetY = selected[1];
        if (scroller.dragging) {
            scroller.snapToTile(offsetX, offsetY);
            scroller.anchored = false;
        }
    }

    /**
     * Finds the smallest scale at which the photo, pinned at its corner point, still reaches
     * camera.right and camera.top (or the diagonal of both when rotating) on every side, then
     * stores width and height at that scale. Example: ratio 1.5, corner 0.5, 0.5 and field 1, 1
     * need 1.333 horizontally and 2 vertically, so the extent is {3, 2}.
     */
    public final void computePartScale(FlyTimeline.FlyPart part, ImageInfo imageParams, Camera camera) {
        float fieldWidth = camera.right;
        float fieldHeight = camera.top;

        if (this.rotationMode != 0) {
            fieldWidth = (float) Math.sqrt(fieldHeight * fieldHeight + fieldWidth * fieldWidth);
            fieldHeight = fieldWidth;
        }

        float imageWidth = imageParams.getAspectRatio();
        float imageHeight = 1f;

        // The margins are only non-zero because corner fractions stay inside 0..1 exclusive; a
        // fraction of 0 or 1 would divide by zero below.
        float leftMargin = (1f - part.fractions[0]) * imageWidth;
        float rightMargin = part.fractions[0] * imageWidth;

        float topMargin = (1f - part.fractions[1]) * imageHeight;
        float bottomMargin = part.fractions[1] * imageHeight;

        float leftRequired = fieldWidth / leftMargin;
        float rightRequired = fieldWidth / rightMargin;
        float topRequired = fieldHeight / topMargin;
        float bottomRequired = fieldHeight / bottomMargin;

        float scale = Math.max(Math.max(leftRequired, rightRequired), Math.max(topRequired, bottomRequired));

        part.extent[0] = imageWidth * scale;
        part.extent[1] = scale * imageHeight;
    }

    /**
     * Rebuilds without the scroller update only when updateHandlers is true and the node is
     * enabled; otherwise the new mode takes effect at the next rebuild.
     */
    public void setRotationMode(int rotationMode, boolean updateHandlers) {
        this.rotationMode = rotationMode;

        if (updateHandlers) {
            if (!this.enabled) {
                return;
            }

            this.updateImage(false);
        }
    }

    /**
     * Same pattern as setRotationMode: the mirror values are stored at once and applied by the
     * rebuild, which runs only when reset is true and the node is enabled.
     */
    public void setMirror(int mirrorType, int mirrorState, boolean reset) {
        this.mirrorType = mirrorType;
        this.mirrorState = mirrorState;

        if (reset) {
            if (!this.enabled) {
                return;
            }

            this.updateImage(false);
        }
    }

    /**
     * Cycle of an outer and an inner part, each made of a background and a transition state.
     */
    public static class FlyTimeline {

        /**
         * Point that placeSurface pins each photo's corner to.
         */
        public final float[] pivot = { 0f, 0f };
        public final FlyPart outerPart = new FlyPart(FLY_STATE_OUTER);
        public final FlyPart innerPart = new FlyPart(FLY_STATE_INNER);

        /**
         * Milliseconds per time unit, 1000 * 3 / 40 = 75 by default; setTimeStep changes it.
         */
        public float duration = 1000f * 3f / 40f;

        /**
         * Zero until updateImage has computed both part lengths.
         */
        public float getTotalDuration() {
            return this.outerPart.length + this.innerPart.length;
        }

        /**
         * Wraps the time and returns the state whose half-open span holds it, searching outer then
         * inner. Because the spans run contiguously from 0 to the total, every wrapped time finds
         * one; a state of length 0 is never returned. A total of 0 makes the time NaN, so nothing
         * matches and it throws.
         */
        public FlyState getStateAtTime(float cyclePosition) {
            float duration = this.getTotalDuration();
            float desiredTime = cyclePosition % duration;
            if (desiredTime < 0f) {
                desiredTime = desiredTime + duration;
            }

            for (int i = 0; i < this.outerPart.states.length; i++) {
                FlyState state = this.outerPart.states[i];
                if (desiredTime >= state.startTime && desiredTime < state.endTime) {
                    return state;
                }
            }

            for (int i = 0; i < this.innerPart.states.length; i++) {
                FlyState state = this.innerPart.states[i];
                if (desiredTime >= state.startTime && desiredTime < state.endTime) {
                    return state;
                }
            }

            throw new IllegalStateException("Fly description is wrong - no state description for time steps elapsed.");
        }

        /**
         * Linear search over the four states; an unknown id throws.
         */
        public FlyState getStateById(int stateId) {
            for (int i = 0; i < this.outerPart.states.length; i++) {
                FlyState state = this.outerPart.states[i];
                if (state.id == stateId) {
                    return state;
                }
            }

            for (int i = 0; i < this.innerPart.states.length; i++) {
                FlyState state = this.innerPart.states[i];
                if (state.id == stateId) {
                    return state;
                }
            }

            throw new IllegalStateException("Fly description is wrong - no state description for state.");
        }

        public static class FlyPart {

            /**
             * Span from the background's start to the transition's end, set by computeLength.
             */
            public float length;
            // The image's centre until setPartCorner chooses a corner; 0 would leave no margin.
            public final float[] fractions = { 0.5f, 0.5f };
            /**
             * Photo width and height at the scale computed by computePartScale.
             */
            public final float[] extent = { 0f, 0f };
            public final FlyState[] states;

            /**
             * idx is a part flag; the states are created in order background (idx | 1), then
             * transition (idx | 2), which computeLength relies on.
             */
            public FlyPart(int idx) {
                this.states = new FlyState[] {
                        new FlyState(idx | 1),
                        new FlyState(idx | 2)
                };
            }

            /**
             * The last state's end minus the first's start; a length under 0.000001 throws so
             * later wrapping never divides by zero.
             */
            public void computeLength() {
                this.length = this.states[this.states.length - 1].endTime - this.states[0].startTime;
                if (this.length < 0.000001f) {
                    throw new IllegalStateException("There have to be some fly part time steps");
                }
            }
        }

        public static class FlyState {

            public float startTime;
            public float endTime;
            /**
             * Set only on transition states, by calculateZoom; applyCrossfade starts the fade from
             * it.
             */
            public float effectiveStart;
            public final int id;

            public FlyState(int id) {
                this.id = id;
            }
        }

    }
}
