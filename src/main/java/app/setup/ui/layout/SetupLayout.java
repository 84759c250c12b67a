/*
 * Positions and toggles the setup-mode widgets: two image buttons, two loading indicators and two
 * thumbnails, each registered under a fixed layer ID that the constructor verifies. resolveElement
 * first looks for a stored frame in defaultFrames or altFrames. When none exists, it places the
 * buttons from the camera height and the swapped flag, then centres each indicator or thumbnail on
 * its button by running that button's computeLayout into the shared buttonPosition and buttonSize
 * arrays. Picture type 1 selects the outer widgets and type 2 the inner ones.
 */
package app.setup.ui.layout;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import app.ads.AdsManager;
import app.device.DeviceInfo;
import ads.loader.Dimensions;
import ui.scene.Camera;
import ui.scene.SceneNode;
import app.render.geometry.Geometry;
import app.render.gl.BitmapRenderer;
import app.render.gl.Renderer;
import app.render.ui.InteractiveScene;
import app.render.ui.LayoutDescriptor;
import app.render.ui.LayoutWidget;
import app.render.ui.TimedWidget;
import app.render.ui.ToggleButton;
import render.textured.mesh.TexturedMeshNode;
import app.render.HueWheelControl;

/**
 * Lays out image buttons, loading indicators and thumbnails of setup mode.
 */
public class SetupLayout extends InteractiveScene<TexturedMeshNode> implements SetupLayoutView {

    /**
     * Layer IDs that each widget must carry. checkImage rejects a widget with a different layer,
     * and getButton and getImage look widgets up by these IDs.
     */
    private static final int ID_OUTER_BUTTON = 6;
    private static final int ID_INNER_BUTTON = 8;

    private static final int ID_OUTER_LOAD = 9;
    private static final int ID_INNER_LOAD = 10;

    private static final int ID_OUTER_THUMBNAIL = 13;
    private static final int ID_INNER_THUMBNAIL = 14;

    /**
     * Starts false, and the constructor's toggleSwap call flips it, so a new layout begins swapped
     * with the inner controls hidden.
     */
    public boolean swapped;

    /**
     * A stored entry for an ID overrides the computed layout. useAltFrames decides which of the
     * two maps is consulted.
     */
    public final SparseArray<LayoutDescriptor> defaultFrames = new SparseArray<>();

    public final SparseArray<LayoutDescriptor> altFrames = new SparseArray<>();

    /**
     * Scratch output of a button's computeLayout, overwritten each time an indicator or thumbnail
     * is resolved.
     */
    public final int[] buttonPosition = new int[2];

    public final int[] buttonSize = new int[2];

    /**
     * Last accepted picture source for the outer and inner picture. setPictureSource only ever
     * stores 0 or 2.
     */
    public int outerSource = 0;

    public int innerSource = 0;

    public final Dimensions thumbnailDimensions;

    public final boolean useAltFrames;

    public SetupLayout(@NonNull final DeviceInfo deviceInfo,
                @NonNull final AdsManager adsManager,
                @NonNull final Renderer<Geometry> renderer,
                @NonNull final ToggleButton outerImageButton,
                @NonNull final ToggleButton innerImageButton,
                @NonNull final HueWheelControl outerLoadingIndicator,
                @NonNull final HueWheelControl innerLoadingIndicator,
                @NonNull final TimedWidget outerImageThumb,
                @NonNull final TimedWidget innerImageThumb,
                boolean useAltFrames,
                @NonNull final Dimensions thumbDimensions) {

        super(deviceInfo, renderer, true);

        if (adsManager == null) {
            throw new IllegalArgumentException("adsManager cannot be null.");
        }
        if (thumbDimensions == null) {
            throw new IllegalArgumentException("thumbnailSize cannot be null.");
        }

        // Each widget must be non-null and carry its expected layer ID. The first failure throws
        // with that parameter's name.
        checkImage(outerImageButton, "outerImageButton", ID_OUTER_BUTTON);
        checkImage(innerImageButton, "innerImageButton", ID_INNER_BUTTON);
        checkImage(outerLoadingIndicator, "outerLoadingIndicator", ID_OUTER_LOAD);
        checkImage(innerLoadingIndicator, "innerLoadingIndicator", ID_INNER_LOAD);
        checkImage(outerImageThumb, "outerImageThumb", ID_OUTER_THUMBNAIL);
        checkImage(innerImageThumb, "innerImageThumb", ID_INNER_THUMBNAIL);

        this.thumbnailDimensions = thumbDimensions;

        this.useAltFrames = useAltFrames;
        // Buttons are added with addButton and the rest with addImage, which is why later lookups
        // use getButton or getImage respectively.
        addButton(outerImageButton);
        addButton(innerImageButton);
        addImage(outerLoadingIndicator);
        addImage(innerLoadingIndicator);
        addImage(outerImageThumb);
        addImage(innerImageThumb);

        // Flips swapped from false to true without animating.
        toggleSwap(false);
    }

    public final void checkImage(LayoutWidget ui, String title, int id) {

        if (ui == null) {
            throw new IllegalArgumentException(title + " cannot be null.");
        }

        if (ui.layer != id) {
            throw new IllegalArgumentException(title + " lineImage has invalid identifier.");
        }
    }

    public void toggleSwap(boolean animate) {

        // Each call inverts the flag, so two calls restore the previous state. The outer controls'
        // visibility is never touched.
        this.swapped = !this.swapped;

        // Inner picture controls are hidden while swapped.
        getButton(ID_INNER_BUTTON).visible = !this.swapped;
        getImage(ID_INNER_THUMBNAIL).visible = !this.swapped;
        getImage(ID_INNER_LOAD).visible = !this.swapped;

        // Only the animated path calls updateLayout from here.
        if (animate) {
            updateLayout(true);
        }
    }

    /**
     * Passes null to the thumbnail's BitmapRenderer to drop its bitmap, then disables the node.
     * The thumbnail's graphics must be a BitmapRenderer or the cast throws. Any type other than 1
     * or 2 throws.
     */
    public void clearPicture(int pictureType) {

        SceneNode image;

        if (pictureType == 1) {
            image = getImage(ID_OUTER_THUMBNAIL);

        } else if (pictureType == 2) {
            image = getImage(ID_INNER_THUMBNAIL);

        } else {
            throw new IllegalArgumentException(pictureType + " is not valid PictureType.");
        }

        ((BitmapRenderer) image.graphics).updateBitmap(null);
        image.enabled = false;
    }

    /**
     * Clears the thumbnail for the type and enables its loading indicator. An invalid type throws
     * before anything changes.
     */
    public void showPicture(int pictureType) {

        if (pictureType == 1) {
            clearPicture(pictureType);
            getImage(ID_OUTER_LOAD).enabled = true;

        } else if (pictureType == 2) {
            clearPicture(pictureType);
            getImage(ID_INNER_LOAD).enabled = true;

        } else {
            throw new IllegalArgumentException(pictureType + " is not valid PictureType.");
        }
    }

    /**
     * Only disables the loading indicator; the thumbnail stays as it is.
     */
    public void hidePicture(int pictureType) {

        if (pictureType == 1) {
            getImage(ID_OUTER_LOAD).enabled = false;

        } else if (pictureType == 2) {
            getImage(ID_INNER_LOAD).enabled = false;

        } else {
            throw new IllegalArgumentException(pictureType + " is not valid PictureType.");
        }
    }

    @Override
    public LayoutDescriptor resolveElement(int id, @NonNull Camera camera) {

        // useAltFrames is fixed at construction, so the same map is used for the life of the
        // layout.
        SparseArray<LayoutDescriptor> frames = useAltFrames ? altFrames : defaultFrames;
        LayoutDescriptor descriptor = frames.get(id);

        // Computed descriptors are not put into the frame maps, so every call for an unstored ID
        // recomputes them.
        if (descriptor == null) {

            // Lay out the image buttons.
            if (id == ID_OUTER_BUTTON || id == ID_INNER_BUTTON) {
                // Both buttons use half the outer button's height. Example: camera height 1200 and
                // a 300-pixel button give buttonHeight 150. Unswapped, divider 400 and threshold
                // 50 put the outer button at y 200 and the inner at 700. Swapped, the outer sits
                // at 450 and the inner at 1050.
                int buttonHeight = getButton(ID_OUTER_BUTTON).getHeight() / 2;
                int screenHeight = camera.height;

                int outerButtonY;
                int innerButtonY;

                if (swapped) {
                    outerButtonY = (screenHeight / 2) - buttonHeight;
                    innerButtonY = screenHeight - buttonHeight;

                } else {
                    // Unswapped, the buttons sit around the first and second thirds of the screen
                    // height and are pushed apart by a third of the half height.
                    int divider = screenHeight / 3;
                    int threshold = buttonHeight / 3;

                    outerButtonY = divider - buttonHeight - threshold;
                    innerButtonY = (divider * 2) - buttonHeight + threshold;
                }

                if (id == ID_OUTER_BUTTON) {
                    // The two button descriptors differ only in y; x is passed as 0.
                    descriptor = new LayoutDescriptor(2, 7, 0.0f, outerButtonY, false, false);
                } else if (id == ID_INNER_BUTTON) {
                    descriptor = new LayoutDescriptor(2, 7, 0.0f, innerButtonY, false, false);
                } else {
                    descriptor = null;
                }
            } else {
                descriptor = null;
            }

            // Lay out the loading indicators centered on their buttons.
            if (descriptor == null) {
                // Both indicators are centred using the inner indicator's size, so the two
                // indicators are assumed to be the same size.
                int indicatorHalfHeight = getImage(ID_INNER_LOAD).getHeight() / 2;
                int indicatorHalfWidth = getImage(ID_INNER_LOAD).getWidth() / 2;

                switch (id) {
                    case ID_OUTER_LOAD:
                        // The recursive call cannot loop, because button IDs are resolved before
                        // this branch. computeLayout overwrites the shared buttonPosition and
                        // buttonSize fields, so they are read immediately, and only buttonPosition
                        // is used.
                        LayoutDescriptor buttonDescriptor = resolveElement(ID_OUTER_BUTTON, camera);
                        getButton(ID_OUTER_BUTTON).computeLayout(buttonDescriptor, this.graphics, orientation, this.deviceInfo,
                                buttonPosition, buttonSize);
                        // Example: buttonPosition (540, 700) and a 100 by 100 indicator give x 490
                        // and y 650.
                        descriptor = new LayoutDescriptor(1, 7,
                                buttonPosition[0] - indicatorHalfWidth, buttonPosition[1] - indicatorHalfHeight, false, false);
                        break;

                    case ID_INNER_LOAD:
                        buttonDescriptor = resolveElement(ID_INNER_BUTTON, camera);
                        getButton(ID_INNER_BUTTON).computeLayout(buttonDescriptor, this.graphics, orientation, this.deviceInfo,
                                buttonPosition, buttonSize);
                        descriptor = new LayoutDescriptor(1, 7,
                                buttonPosition[0] - indicatorHalfWidth, buttonPosition[1] - indicatorHalfHeight, false, false);
                        break;

                    default:
                        descriptor = null;
                        break;
                }
            }

            // Lay out the thumbnails centered on their buttons.
            if (descriptor == null) {
                // Both thumbnails are centred using the outer thumbnail's size, so the pair is
                // assumed to be the same size.
                int thumbnailHalfHeight = getImage(ID_OUTER_THUMBNAIL).getHeight() / 2;
                int thumbnailHalfWidth = getImage(ID_OUTER_THUMBNAIL).getWidth() / 2;

                switch (id) {
                    case ID_OUTER_THUMBNAIL:
                        LayoutDescriptor buttonDescriptor = resolveElement(ID_OUTER_BUTTON, camera);
                        getButton(ID_OUTER_BUTTON).computeLayout(buttonDescriptor, this.graphics, orientation, this.deviceInfo,
                                buttonPosition, buttonSize);
                        descriptor = new LayoutDescriptor(1, 7,
                                buttonPosition[0] - thumbnailHalfWidth, buttonPosition[1] - thumbnailHalfHeight, false, false);
                        break;

                    case ID_INNER_THUMBNAIL:
                        buttonDescriptor = resolveElement(ID_INNER_BUTTON, camera);
                        getButton(ID_INNER_BUTTON).computeLayout(buttonDescriptor, this.graphics, orientation, this.deviceInfo,
                                buttonPosition, buttonSize);
                        descriptor = new LayoutDescriptor(1, 7,
                                buttonPosition[0] - thumbnailHalfWidth, buttonPosition[1] - thumbnailHalfHeight, false, false);
                        break;

                    default:
                        descriptor = null;
                        break;
                }
            }
        }

        // Returns null for any ID that has neither a stored frame nor a computed layout.
        return descriptor;
    }

    /**
     * Accepts only sources 0 and 2, and only picture types 1 and 2. The source is checked first,
     * so a bad source throws even when the type is also bad.
     */
    public void setPictureSource(int pictureSource, int pictureType) {

        if (pictureSource == 2 || pictureSource == 0) {
            if (pictureType == 1) {
                if (this.outerSource != pictureSource) {
                    this.outerSource = pictureSource;
                }

            } else if (pictureType == 2) {
                if (this.innerSource != pictureSource) {
                    this.innerSource = pictureSource;
                }

            } else {
                throw new IllegalArgumentException(pictureType + " is not valid PictureType.");
            }

        } else {
            throw new IllegalArgumentException(pictureSource + " is not valid PictureSource.");
        }
    }

}
