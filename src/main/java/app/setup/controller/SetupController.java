/*
 * Drives a setup screen with two picture slots, outer and inner, each moving through its own
 * states: ready, preview, loading an image, loaded, and loading a stored thumbnail. setOuterState
 * and setInnerState pick an apply*Transition method for the target state. That method checks the
 * slot's current state, resets or fills the slot's layout nodes, tasks, bitmap and dialog, and
 * returns whether the move is allowed; a refused move is logged and thrown. Button clicks open a
 * picture chooser and move the slot to preview, while loadPicture and the restored start state
 * launch background tasks whose completion stores a bitmap or reports an error and moves the slot
 * on. The scene object is the lock shared by these setters, the image task's background step and a
 * controller thread that ticks the layout about every 30 ms while resumed.
 */
package app.setup.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.util.SparseArray;

import app.model.NamedItem;
import app.model.BoolFilter;
import app.device.AbstractDeviceInfo;
import app.device.DeviceInfo;
import app.dialog.AlertDialogHandle;
import app.dialog.DialogFactory;
import app.dialog.DialogHandle;
import app.dialog.DismissListener;
import app.dialog.ToastNotifier;
import app.dialog.ToastNotifierImpl;
import ui.scene.Camera;
import ui.scene.SceneNode;
import ui.scene.SpriteFactory;
import app.render.geometry.GridGeometry;
import app.render.gl.BitmapRenderer;
import app.render.gl.BitmapTexture;
import app.render.gl.ResourceBitmapTexture;
import app.render.gl.BlendPass;
import app.render.gl.GeometryRenderPass;
import app.render.gl.MultiShaderOrthoRenderer;
import app.render.gl.ShaderProgram;
import app.render.gl.TextureRegion;
import app.render.ui.Button;
import app.render.ui.GestureHandler;
import app.render.ui.TimedWidget;
import app.render.ui.ToggleButton;
import render.textured.mesh.TexturedLayer;
import app.log.Logger;
import app.image.io.ApplicationDataProvider;
import ads.loader.Cancellable;
import ads.loader.Dimensions;
import ads.loader.ParallelAsyncTask;
import app.ads.di.AdPresenter;
import app.ads.di.BannerAdPresenter;
import app.analytics.AnalyticsTracker;
import app.scene.BaseActivityScene;
import app.setup.ui.layout.SetupAdsView;
import app.setup.ui.layout.SetupLayout;
import app.setup.ui.layout.SetupLayoutModel;
import app.setup.ui.layout.SetupLayoutView;
import app.setup.ui.layout.SetupPresenter;
import app.setup.ui.layout.SetupRectMap;
import app.setup.ui.layout.SetupSettings;
import app.photo.description.ImageFormat;
import app.photo.description.ImageSource;
import app.photo.description.PhotoGalleryManagerImpl;
import app.render.HueWheelControl;
import app.logging.AnalyticsLogger;

import com.evdenor.cameraclash.R;
import com.evdenor.cameraclash.activity.photoview.PhotoViewActivity;

import java.util.Arrays;
import java.util.Locale;

/**
 * Image setup activity controller.
 */
public class SetupController extends BaseActivityScene<SetupView, SetupAdsView> implements SetupScreenComponent, DismissListener, BoolFilter {

    /**
     * Pause between controller-thread ticks; the elapsed time passed to onTick is this pause plus
     * the time the tick itself took.
     */
    private static final long CONTROLLER_THREAD_SLEEP_MS = 30L;

    /**
     * Slot states. No setter accepts STATE_INITIAL as a target, so it is only the value a slot
     * holds before setupScene; the value 2 is not a state, and normalizeState rejects it.
     */
    private static final int STATE_INITIAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_PREVIEW = 3;
    private static final int STATE_LOADING_IMAGE = 4;
    private static final int STATE_IMAGE_LOADED = 5;
    private static final int STATE_LOADING_THUMB = 6;

    /**
     * Slot selectors passed as pictureType; any other value makes the per-slot helpers such as
     * cancelTasks throw IllegalArgumentException.
     */
    private static final int PICTURE_OUTER = 1;
    private static final int PICTURE_INNER = 2;

    /**
     * Scene node ids. onClick matches the two buttons against these through their layer, and
     * applyImageLoadedTransition fetches the thumbnail nodes by them.
     */
    private static final int BUTTON_OUTER_ID = 6;
    private static final int BUTTON_INNER_ID = 8;
    private static final int LOADING_OUTER_ID = 9;
    private static final int LOADING_INNER_ID = 10;
    private static final int PICTURE_OUTER_ID = 13;
    private static final int PICTURE_INNER_ID = 14;

    /**
     * Picture-source values handed to the layout: the default source while a slot is reset or
     * awaiting a chosen image, the picture source once a stored thumbnail or loaded image backs
     * the slot.
     */
    private static final int IMAGE_SOURCE_DEFAULT = 0;
    private static final int IMAGE_SOURCE_PICTURE = 2;

    /**
     * Current state of each slot; the setters change it only after the transition method accepts
     * the move, and updateButtons and onClick read it.
     */
    public int outerState = STATE_INITIAL;
    public int innerState = STATE_INITIAL;

    /**
     * Start from the constructor and survive the start-up thumbnail load; the preview, ready and
     * loading-image transitions clear them. onClick offers a leading item only when the other slot
     * is loaded and its flag is false.
     */
    public boolean isOuterPredefined;
    public boolean isInnerPredefined;

    /**
     * Null while paused; onResume requires it to be null, and onPause interrupts the thread and
     * drops it.
     */
    public ControllerThread controllerThread;
    /**
     * cancelTasks cancels and nulls both fields of a slot, and every transition calls it before a
     * new task is stored in them.
     */
    public ParallelAsyncTask<Void, Void, Bitmap> outerThumbnailTask;
    public ParallelAsyncTask<Void, Void, Bitmap> outerImageTask;
    public ParallelAsyncTask<Void, Void, Bitmap> innerThumbnailTask;
    public ParallelAsyncTask<Void, Void, Bitmap> innerImageTask;

    /**
     * Passed to every load task, which casts it to PhotoGalleryManagerImpl.
     */
    public final ImageSource photoGalleryManager;
    public final SetupSettings sceneBuilder;
    /**
     * Open chooser dialog per slot. onClick sets it, releaseDialog dismisses it, and only
     * onDismissed sets it back to null; a new chooser opens only while both are null.
     */
    public DialogHandle outerDialog;
    public DialogHandle innerDialog;

    /**
     * Restored start states, mapped by normalizeState at the end of setupScene.
     */
    public final int outerInitialState;
    public final int innerInitialState;
    /**
     * Whether the layout should start swapped; setupScene toggles the swap once if the layout's
     * flag differs.
     */
    public boolean fullscreenRequested;
    /**
     * Set at the end of init; accept only falls back to banners while it is false.
     */
    public boolean setupDone;

    /**
     * Bitmaps shown by each slot's thumbnail node; recycleBitmap recycles them on every reset and
     * on destroy.
     */
    public Bitmap outerPicture;
    public Bitmap innerPicture;
    /**
     * With paused set, a banner shown by showBannerTop or showBannerBottom is removed at once.
     * With destroyed set, setOuterState and loadPicture do nothing.
     */
    public boolean paused;
    public boolean destroyed;

    /**
     * Rejects null for the scene builder, dialog factory and gallery manager with
     * IllegalArgumentException, then stores the rest; the initial states are applied only later by
     * setupScene.
     */
    public SetupController(SetupView view, Logger logger, AdPresenter adsManager,
                           SetupSettings sceneBuilder, DeviceInfo deviceInfo,
                           ToastNotifier toastManager, ImageSource photoGalleryManager,
                           AnalyticsTracker analyticsTracker, DialogFactory alertManager,
                           int outerInitialState, int innerInitialState, final boolean isOuterPredefined,
                           final boolean isInnerPredefined, boolean fullscreenRequested) {
        super(view, logger, adsManager, analyticsTracker, deviceInfo, toastManager);
        if (sceneBuilder == null)
            throw new IllegalArgumentException("sceneBuilder cannot be null.");
        if (alertManager == null)
            throw new IllegalArgumentException("alertManater cannot be null.");
        if (photoGalleryManager == null)
            throw new IllegalArgumentException("photoGalleryManager cannot be null.");
        this.sceneBuilder = sceneBuilder;
        this.outerInitialState = outerInitialState;
        this.innerInitialState = innerInitialState;
        this.isOuterPredefined = isOuterPredefined;
        this.isInnerPredefined = isInnerPredefined;
        this.fullscreenRequested = fullscreenRequested;
        this.photoGalleryManager = photoGalleryManager;
    }

    /**
     * Sets destroyed first so setOuterState and loadPicture become no-ops, then cancels both
     * slots' tasks. The layout slots are cleared under the scene lock, which the controller thread
     * also takes, before the bitmaps are recycled. Dialogs are dismissed last, and a collection is
     * requested before the base class tears down.
     */
    @Override
    public void onDestroy() {
        logger.logInfo("SetupActivityController", "Activity destroyed.");
        this.destroyed = true;
        this.cancelTasks(PICTURE_OUTER);
        this.cancelTasks(PICTURE_INNER);

        synchronized (this.scene) {
            final SetupLayout setupLayout = ((SetupPresenter) this.scene).uiModel;
            setupLayout.clearPicture(PICTURE_INNER);
            setupLayout.clearPicture(PICTURE_OUTER);
        }
        this.recycleBitmap(PICTURE_OUTER);
        this.recycleBitmap(PICTURE_INNER);

        this.releaseDialog(PICTURE_OUTER);
        this.releaseDialog(PICTURE_INNER);

        System.gc();
        super.onDestroy();
    }

    /**
     * Starts a fresh controller thread and throws IllegalStateException if onPause has not dropped
     * the previous one, so resume and pause must alternate. paused is cleared only after the
     * thread is running.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.controllerThread != null) {
            throw new IllegalStateException("Unable to create controller thread - " +
                    "controller thread already exists.");
        }
        this.controllerThread = new ControllerThread();
        logger.logInfo("SetupActivityController", "Controller thread created, thread starting...");
        this.controllerThread.start();

        this.paused = false;
    }

    /**
     * Builds the scene from the builder: two toggle buttons and two loading indicators drawn from
     * one button texture, two thumbnail nodes with their own bitmap textures, and the layout and
     * presenter around them. The presenter becomes this.scene, the object the other methods lock
     * on, so the state setters at the end can only run after it is assigned.
     */
    @Override
    public void setupScene() {
        final SetupLayoutModel builder = (SetupLayoutModel) this.sceneBuilder;
        final ShaderProgram defaultShaderProgram = builder.createDefaultShaderProgram();
        final ShaderProgram disabledShaderProgram = builder.createDisabledShaderProgram();

        final SpriteFactory.TextureIdentifier buttonTextureIdentifier =
                builder.selectClosestTextureIdentifier(builder.layouts);

        final ResourceBitmapTexture bitmapTexture = new ResourceBitmapTexture(buttonTextureIdentifier.textureId,
                builder.dataProvider, builder.deviceInfoProvider);
        final Pair<Integer, Integer> buttonTextureSize =
                ((ApplicationDataProvider) builder.dataProvider).getBitmapDimensions(buttonTextureIdentifier.textureId);
        // A missing size for the button bitmap is fatal, since every texture coordinate below
        // divides by it.
        if (buttonTextureSize == null) {
            throw new RuntimeException("Unable to retrieve bitmap resource '"
                    + buttonTextureIdentifier.textureId + "'.");
        }
        // Source factor one with one minus source alpha, the blend form for premultiplied-alpha
        // colours.
        final BlendPass blendPass = new BlendPass(false, GLES20.GL_ONE,
                GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Both buttons share the texture, size and shader programs and differ only in the layout
        // built for their id; onClick tells them apart by a layer value matching these ids.
        final ToggleButton outerImageButton = builder.createSimpleButton(builder.buildLayout(BUTTON_OUTER_ID),
                buttonTextureIdentifier.variant, bitmapTexture, buttonTextureSize, defaultShaderProgram, disabledShaderProgram);

        final ToggleButton innerImageButton = builder.createSimpleButton(builder.buildLayout(BUTTON_INNER_ID),
                buttonTextureIdentifier.variant, bitmapTexture, buttonTextureSize, defaultShaderProgram, disabledShaderProgram);

        // Creating loading indicators.
        int loadingIndicatorSizeDp = 45;
        // Tablets get 69 dp instead of 45 dp; the same value is later used for both width and
        // height, so the indicator is square.
        if (((AbstractDeviceInfo) builder.deviceInfoProvider).isTablet())
            loadingIndicatorSizeDp = 69;
        final SparseArray<Rect> prototype = new SetupRectMap(builder);
        if (loadingIndicatorSizeDp <= 0)
            throw new IllegalArgumentException("width cannot be lower or equal to zero.");
        if (loadingIndicatorSizeDp <= 0)
            throw new IllegalArgumentException("height cannot be lower or equal to zero.");
        // Copies each key and Rect reference of the builder's rectangle map into a plain
        // SparseArray; the Rect objects themselves are shared.
        final SparseArray<Rect> textureRects = new SparseArray<>();
        for (int i = 0; i < prototype.size(); i++) {
            final Rect rect = prototype.valueAt(i);
            textureRects.put(prototype.keyAt(i), rect);
        }
        // A missing rectangle for the chosen variant is fatal, because the indicator's texture
        // coordinates come from it.
        final Rect textureRect = textureRects.get(buttonTextureIdentifier.variant);
        if (textureRect == null) {
            throw new IllegalArgumentException(String.format(Locale.US,
                    "loadingIndicatorTexturePrototype does not contain texture rectangle for density '%d'.",
                    buttonTextureIdentifier.variant));
        }
        // Right and bottom are treated as inclusive pixel indices, hence the +1 before dividing by
        // the texture size. For example, a rectangle from left 0 to right 99 in a 200-pixel-wide
        // texture gives u from 0 to 0.5.
        final TextureRegion loadingIndicatorTexture = new TextureRegion(bitmapTexture,
                builder.scaleToDensity(loadingIndicatorSizeDp), builder.scaleToDensity(loadingIndicatorSizeDp),
                (float) textureRect.left / buttonTextureSize.first,
                (float) (textureRect.right + 1) / buttonTextureSize.first,
                (float) textureRect.top / buttonTextureSize.second,
                (float) (textureRect.bottom + 1) / buttonTextureSize.second);

        // Both indicators draw this region through a 2 by 2 grid spanning exactly its u and v
        // range.
        final GeometryRenderPass renderPass = new GeometryRenderPass(loadingIndicatorTexture, defaultShaderProgram);
        final GridGeometry loadingIndicatorGeometry = new GridGeometry(2, 2,
                loadingIndicatorTexture.getMinU(), loadingIndicatorTexture.getMaxU(),
                loadingIndicatorTexture.getMinV(), loadingIndicatorTexture.getMaxV());

        // Both indicators share one render pass and one geometry and differ only in id. They start
        // disabled; showPicture enables one while its slot loads, and toggleSwap sets visible.
        final HueWheelControl outerLoadingIndicator = new HueWheelControl(LOADING_OUTER_ID);
        outerLoadingIndicator.graphics = renderPass;
        outerLoadingIndicator.geometry = loadingIndicatorGeometry;
        outerLoadingIndicator.enabled = false;
        final HueWheelControl innerLoadingIndicator = new HueWheelControl(LOADING_INNER_ID);
        innerLoadingIndicator.graphics = renderPass;
        innerLoadingIndicator.geometry = loadingIndicatorGeometry;
        innerLoadingIndicator.enabled = false;

        // Creating thumbs
        final float imageViewSize = Math.round(builder.getThumbHeight()
                * ((AbstractDeviceInfo) builder.deviceInfoProvider).displayMetrics.density);
        // The picture area is a fixed fraction of the view. With a 178 px view this gives left 41,
        // right 137, top 34 and bottom 143, so the thumbnail size is 96 by 109 pixels.
        final int thumbLeft = Math.round(0.23033708F * imageViewSize);
        final int thumbRight = Math.round(0.7696629F * imageViewSize);
        final int thumbTop = Math.round(0.19101124F * imageViewSize);
        final int thumbBottom = Math.round(imageViewSize * 0.8033708F);
        final Dimensions thumbSize = new Dimensions(thumbRight - thumbLeft, thumbBottom - thumbTop);

        // Each thumbnail gets its own texture of exactly the thumbnail size, linear filtered and
        // clamped at the edges, so the two slots can show different bitmaps.
        final BitmapTexture outerTexture = new BitmapTexture(thumbSize.width,
                thumbSize.height, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE,
                GLES20.GL_CLAMP_TO_EDGE, builder.deviceInfoProvider);

        final BitmapRenderer outerThumbRenderer = new BitmapRenderer(outerTexture, defaultShaderProgram);
        final BitmapTexture innerTexture = new BitmapTexture(thumbSize.width,
                thumbSize.height, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE,
                GLES20.GL_CLAMP_TO_EDGE, builder.deviceInfoProvider);
        final BitmapRenderer innerThumbRenderer = new BitmapRenderer(innerTexture, defaultShaderProgram);

        // One geometry serves both thumbnails. Its u range comes from the outer texture, which is
        // built with the same arguments as the inner one; v runs from the texture's minimum up to
        // 1.
        final GridGeometry thumbGeometry = new GridGeometry(2, 2, 0.0f, outerTexture.getMaxU(),
                outerTexture.getMinV(), 1.0f);
        // Thumbnails stay hidden until applyImageLoadedTransition puts a bitmap into their texture
        // and shows them.
        final TimedWidget outerImageThumb = new TimedWidget(PICTURE_OUTER_ID, false);
        outerImageThumb.graphics = outerThumbRenderer;
        outerImageThumb.geometry = thumbGeometry;
        outerImageThumb.visible = false;
        final TimedWidget innerImageThumb = new TimedWidget(PICTURE_INNER_ID, false);
        innerImageThumb.graphics = innerThumbRenderer;
        innerImageThumb.geometry = thumbGeometry;
        innerImageThumb.visible = false;

        // Creating scene model.
        final DeviceInfo deviceInfo = builder.deviceInfoProvider;
        final SetupLayout setupLayout = new SetupLayout(deviceInfo, builder.adsManager,
                blendPass, outerImageButton, innerImageButton, outerLoadingIndicator,
                innerLoadingIndicator, outerImageThumb, innerImageThumb,
                ((AbstractDeviceInfo) deviceInfo).isTablet(), thumbSize);
        // The layer draws with both shader programs over the shared button texture.
        setupLayout.graphics = new TexturedLayer(Arrays.asList(defaultShaderProgram, disabledShaderProgram), bitmapTexture, true);

        // Setting up layout presenter.
        final SetupPresenter presenter = new SetupPresenter(setupLayout);
        presenter.graphics = new MultiShaderOrthoRenderer(Arrays.asList(new ShaderProgram[0]), true);
        // From here on this.scene is the lock object for the layout and the slot states.
        this.scene = presenter;

        // Brings the layout's swap flag in line with the requested fullscreen mode before any slot
        // state is set, since updateButtons reads that flag.
        if (this.fullscreenRequested != ((SetupPresenter) this.scene).uiModel.swapped)
            ((SetupPresenter) this.scene).uiModel.toggleSwap(false);
        // Outer is set before inner, each by a transition from STATE_INITIAL. A restored loaded
        // image maps to STATE_LOADING_THUMB, which starts a thumbnail task for that slot.
        this.setOuterState(normalizeState(this.outerInitialState));
        this.setInnerState(normalizeState(this.innerInitialState));
    }

    /**
     * The layout model itself handles gestures, so input goes straight to it.
     */
    @Override
    public GestureHandler getInputHandler() {
        return ((SetupPresenter) this.scene).uiModel;
    }

    /**
     * Returns the thumbnail dimensions fixed in setupScene. It takes the scene lock because
     * ImageLoadTask calls it from doInBackground.
     */
    public final Dimensions getSceneSize() {
        Dimensions ret;
        synchronized (this.scene) {
            ret = ((SetupPresenter) this.scene).uiModel.thumbnailDimensions;
        }
        return ret;
    }

    /**
     * Toggles the swap on a tap and refreshes the next button under the same lock, since the
     * swapped flag changes which inner states count as ready.
     */
    public void onSceneTapped() {
        synchronized (this.scene) {
            final SetupLayout setupLayout = ((SetupPresenter) this.scene).uiModel;
            setupLayout.toggleSwap(true);
            this.updateButtons(setupLayout);
        }
    }

    /**
     * Opens the photo view, passing the current swap flag as the photo_is_single extra.
     */
    public void openPhotoView() {
        final Intent photoHostIntent = new Intent(this.activity.getContext(), PhotoViewActivity.class);
        photoHostIntent.putExtra("photo_is_single", this.isFullscreen());
        this.activity.startActivity(photoHostIntent);
    }

    /**
     * Reads the layout's swap flag under the scene lock.
     */
    public boolean isFullscreen() {
        boolean ret;
        synchronized (this.scene) {
            ret = ((SetupPresenter) this.scene).uiModel.swapped;
        }
        return ret;
    }

    /**
     * Shows the bottom banner; if the screen is paused when this runs, the banner is removed again
     * right away.
     */
    public final void showBannerBottom() {
        ((BannerAdPresenter) this.adsManager).showBanner(activity, "banner_setup_bottom", false, false,
                R.color.window_background);
        if (this.paused)
            ((BannerAdPresenter) this.adsManager).removeBanner(activity);
    }

    /**
     * Tries a top banner whose width is the screen width minus twice the horizontal margin and 2
     * more pixels, and whose height is one hundredth of the screen height. For a 1080 by 1920
     * screen with a 48 px margin this gives width 984, banner width 982 and height 19. Returns
     * whether the presenter showed it, and removes it again when paused.
     */
    public final boolean showBannerTop() {
        final Dimensions screenDimensions = this.deviceInfoProvider.getRealSize();

        final int padding = (int) this.activity.getContext().getResources().
                getDimension(R.dimen.activity_horizontal_margin);
        final int width = screenDimensions.width - 2 * padding;

        float fractionHeight = 0.01F;
        if (((AbstractDeviceInfo) this.deviceInfoProvider).isTablet())
            fractionHeight = 0.01F;
        final int height = (int) (screenDimensions.height * fractionHeight);

        final int bannerWidth = width - 2;
        if (bannerWidth < 0)
            throw new IllegalArgumentException("width cannot be lower than zero.");
        if (height < 0)
            throw new IllegalArgumentException("height cannot be lower than zero.");

        boolean ret = ((BannerAdPresenter) this.adsManager).tryShowBanner(this.activity, "banner_setup_iab",
                bannerWidth, height, false);
        if (ret && this.paused)
            ((BannerAdPresenter) this.adsManager).removeBanner(this.activity);
        return ret;
    }

    // Transition to the preview state, opened while the picture source is being chosen.
    public final boolean applyPreviewTransition(SetupLayoutView layoutModel, int pictureType, int previousState) {
        // Among the states, preview is refused only from STATE_LOADING_IMAGE. From every other
        // state the slot is wiped back to the default source, its tasks, bitmap and dialog are
        // dropped, and the predefined flag is cleared. Coming from STATE_LOADING_THUMB, this
        // cancels the pending thumbnail task.
        if (previousState != STATE_INITIAL && previousState != STATE_READY && previousState != STATE_PREVIEW
                && previousState != STATE_IMAGE_LOADED && previousState != STATE_LOADING_THUMB) {
            return false;
        }
        final SetupLayout setupLayout = (SetupLayout) layoutModel;
        setupLayout.setPictureSource(IMAGE_SOURCE_DEFAULT, pictureType);
        setupLayout.clearPicture(pictureType);
        setupLayout.hidePicture(pictureType);

        this.cancelTasks(pictureType);
        this.recycleBitmap(pictureType);
        this.releaseDialog(pictureType);
        this.setPredefinedFlag(pictureType, false);
        return true;
    }

    // Transition to the image loaded state, showing the stored bitmap.
    public final boolean applyImageLoadedTransition(SetupLayoutView layoutModel, int pictureType, int previousState) {
        // Accepted only as the end of a load. The caller must already have stored the bitmap in
        // the slot's field, because it is read here and placed into the thumbnail node's texture.
        if (previousState != STATE_LOADING_IMAGE && previousState != STATE_LOADING_THUMB) {
            return false;
        }
        final SetupLayout setupLayout = (SetupLayout) layoutModel;
        setupLayout.setPictureSource(IMAGE_SOURCE_PICTURE, pictureType);
        final Bitmap picture;
        if (pictureType == PICTURE_INNER) {
            picture = this.innerPicture;
        } else if (pictureType == PICTURE_OUTER) {
            picture = this.outerPicture;
        } else
            throw new IllegalArgumentException(pictureType + " is not valid PictureType.");

        // hidePicture runs first, then the slot's thumbnail node gets the bitmap and is turned on;
        // the bitmap is not recycled here because the node now draws it.
        if (pictureType == PICTURE_INNER) {
            setupLayout.hidePicture(pictureType);
            final SceneNode displayedImage = setupLayout.getImage(PICTURE_INNER_ID);
            ((BitmapTexture) ((BitmapRenderer) displayedImage.graphics).texture).setBitmap(picture);
            displayedImage.enabled = true;
            displayedImage.visible = true;
        } else if (pictureType == PICTURE_OUTER) {
            setupLayout.hidePicture(pictureType);
            final SceneNode displayedImage = setupLayout.getImage(PICTURE_OUTER_ID);
            ((BitmapTexture) ((BitmapRenderer) displayedImage.graphics).texture).setBitmap(picture);
            displayedImage.enabled = true;
            displayedImage.visible = true;
        } else
            throw new IllegalArgumentException(pictureType + " is not valid PictureType.");

        // Clears the finished task's fields and dismisses any dialog still open for the slot.
        this.cancelTasks(pictureType);
        this.releaseDialog(pictureType);
        return true;
    }

    // Transition from the initial state to loading of the stored thumbnail.
    public final boolean applyLoadingThumbTransition(SetupLayoutView layoutModel, int pictureType, int previousState) {
        // Reachable only from STATE_INITIAL. Unlike the other resets, it keeps the predefined
        // flag, so a flag passed to the constructor survives the reload. Old tasks are cancelled
        // before the new one is stored; otherwise cancelTasks would cancel the new one.
        if (previousState == STATE_INITIAL) {
            final SetupLayout setupLayout = (SetupLayout) layoutModel;
            setupLayout.setPictureSource(IMAGE_SOURCE_PICTURE, pictureType);
            setupLayout.showPicture(pictureType);
            this.cancelTasks(pictureType);
            this.recycleBitmap(pictureType);
            this.releaseDialog(pictureType);

            if (pictureType == PICTURE_INNER) {
                this.innerThumbnailTask = new ThumbnailLoadTask(pictureType, this.photoGalleryManager);
                this.innerThumbnailTask.executeParallel();
            } else if (pictureType == PICTURE_OUTER) {
                this.outerThumbnailTask = new ThumbnailLoadTask(pictureType, this.photoGalleryManager);
                this.outerThumbnailTask.executeParallel();
            } else
                throw new IllegalArgumentException(pictureType + " is not valid PictureType.");
            return true;
        }
        return false;
    }

    // Transition to the ready state, resetting the picture slot.
    public final boolean applyResetTransition(SetupLayoutView layoutModel, int pictureType, int previousState) {
        // STATE_READY is reached from the start state or as the failure end of either load. From
        // STATE_PREVIEW, STATE_READY or STATE_IMAGE_LOADED it is refused, so the caller's setter
        // throws.
        if (previousState != STATE_INITIAL && previousState != STATE_LOADING_IMAGE
                && previousState != STATE_LOADING_THUMB) {
            return false;
        }
        final SetupLayout setupLayout = (SetupLayout) layoutModel;
        setupLayout.setPictureSource(IMAGE_SOURCE_DEFAULT, pictureType);
        setupLayout.clearPicture(pictureType);
        setupLayout.hidePicture(pictureType);

        this.cancelTasks(pictureType);
        this.recycleBitmap(pictureType);
        this.releaseDialog(pictureType);
        this.setPredefinedFlag(pictureType, false);
        return true;
    }

    // Transition from the preview state to loading of a chosen image.
    public final boolean applyLoadingImageTransition(SetupLayoutView layoutModel, int pictureType, int previousState) {
        // Loading a chosen image is allowed only from preview, the state onClick enters before
        // opening the chooser, so loadPicture without that prior step throws.
        if (previousState == STATE_PREVIEW) {
            final SetupLayout setupLayout = (SetupLayout) layoutModel;
            setupLayout.setPictureSource(IMAGE_SOURCE_DEFAULT, pictureType);
            setupLayout.showPicture(pictureType);

            this.cancelTasks(pictureType);
            this.recycleBitmap(pictureType);
            this.releaseDialog(pictureType);
            this.setPredefinedFlag(pictureType, false);
            return true;
        }
        return false;
    }

    /**
     * Computes next-button visibility from both slot states. Callers already hold the scene lock,
     * and Java monitors are reentrant, so the inner synchronized block does not block. Example:
     * swapped, with inner PREVIEW and outer IMAGE_LOADED, the button shows; the same states
     * unswapped hide it.
     */
    public final void updateButtons(SetupLayoutView layoutModel) {
        final boolean innerReady;
        synchronized (this.scene) {
            // Normal layout: only a loaded inner image counts. Swapped: inner PREVIEW and READY
            // count too. The next button becomes visible only when that holds and the outer image
            // is loaded as well.
            if (!((SetupLayout) layoutModel).swapped) {
                innerReady = this.innerState == STATE_IMAGE_LOADED;
            } else {
                innerReady = this.innerState == STATE_PREVIEW
                        || this.innerState == STATE_IMAGE_LOADED
                        || this.innerState == STATE_READY;
            }
            boolean nextButtonVisible = innerReady && this.outerState == STATE_IMAGE_LOADED;
            this.activity.setNextButtonVisible(nextButtonVisible);
        }
    }

    /**
     * Uses cancel(false), so a running background step is not interrupted; the tasks check
     * isCancelled themselves and recycle any bitmap they made. Nulling the fields keeps a later
     * call from reaching the same task again.
     */
    public final void cancelTasks(int pictureType) {
        if (pictureType == PICTURE_INNER) {
            if (this.innerImageTask != null) {
                this.innerImageTask.cancel(false);
                this.innerImageTask = null;
            }
            if (this.innerThumbnailTask != null) {
                this.innerThumbnailTask.cancel(false);
                this.innerThumbnailTask = null;
            }
        } else if (pictureType == PICTURE_OUTER) {
            if (this.outerImageTask != null) {
                this.outerImageTask.cancel(false);
                this.outerImageTask = null;
            }
            if (this.outerThumbnailTask != null) {
                this.outerThumbnailTask.cancel(false);
                this.outerThumbnailTask = null;
            }
        } else
            throw new IllegalArgumentException(pictureType + " is not valid PictureType.");
    }

    /**
     * Failure path of ThumbnailLoadTask: the slot returns to STATE_READY. Any state other than
     * STATE_LOADING_THUMB throws IllegalStateException.
     */
    public final void onThumbnailFinished(int pictureType) {
        if (pictureType == PICTURE_INNER) {
            if (this.innerState == STATE_LOADING_THUMB)
                this.setInnerState(STATE_READY);
            else
                throw new IllegalStateException("Thumb image loading finished in unexpected "
                        + "inner state: " + this.innerState);
        } else if (pictureType == PICTURE_OUTER) {
            if (this.outerState == STATE_LOADING_THUMB)
                this.setOuterState(STATE_READY);
            else
                throw new IllegalStateException("Thumb image loading finished in unexpected "
                        + "outer state: " + this.outerState);
        } else
            throw new IllegalArgumentException(pictureType + " is not valid PictureType.");
    }

    /**
     * Failure path of ImageLoadTask: from STATE_LOADING_IMAGE the slot goes to STATE_READY, which
     * the reset transition accepts; any other state throws.
     */
    public final void onImageFinished(int pictureType) {
        if (pictureType == PICTURE_INNER) {
            if (this.innerState == STATE_LOADING_IMAGE)
                this.setInnerState(STATE_READY);
            else
                throw new IllegalStateException("Image loading finished in unexpected "
                        + "inner state: " + this.innerState);
        } else if (pictureType == PICTURE_OUTER) {
            if (this.outerState == STATE_LOADING_IMAGE)
                this.setOuterState(STATE_READY);
            else
                throw new IllegalStateException("Image loading finished in unexpected "
                        + "outer state: " + this.outerState);
        } else
            throw new IllegalArgumentException(pictureType + " is not valid PictureType.");
    }

    /**
     * Ads are initialised before the base init. If the presenter reports it is initialised, an
     * interstitial is requested at the screen width minus margins and three tenths of the screen
     * height, with this controller as its BoolFilter; otherwise the top banner is tried, then the
     * bottom one. For 1080 by 1920 with a 48 px margin, the interstitial is 984 by 576.
     */
    @Override
    public void init() {
        ((BannerAdPresenter) this.adsManager).initializeAds();
        super.init();
        if (((BannerAdPresenter) this.adsManager).initialized) {
            // Show inter ad here.
            final Dimensions screenDimensions = this.deviceInfoProvider.getRealSize();

            final int padding = (int) this.activity.getContext().getResources().
                    getDimension(R.dimen.activity_horizontal_margin);
            final int width = screenDimensions.width - 2 * padding;

            float fractionHeight = 0.3F;
            if (((AbstractDeviceInfo) this.deviceInfoProvider).isTablet())
                fractionHeight = 0.3F;
            final int height = (int) (screenDimensions.height * fractionHeight);

            if (width < 0)
                throw new IllegalArgumentException("width cannot be lower than zero.");
            if (height < 0)
                throw new IllegalArgumentException("height cannot be lower than zero.");

            final NamedItem fanAdUnit = new NamedItem("fan_setup", 1);
            final NamedItem fanNbAdUnit = new NamedItem("fan_setup_nb", 2);
            ((BannerAdPresenter) this.adsManager).showInterstitial(this.activity, width, height, false, this,
                    new NamedItem[]{fanAdUnit, fanNbAdUnit});
        } else {
            if (!this.showBannerTop())
                this.showBannerBottom();
        }
        // Set only after the ad request has returned; accept checks it.
        this.setupDone = true;
    }

    /**
     * Recycles and nulls the slot's bitmap; with no bitmap it does nothing, so repeated resets
     * only recycle once.
     */
    @SuppressWarnings("ConstantConditions")
    public final void recycleBitmap(int pictureType) {
        if (pictureType == PICTURE_INNER) {
            if (this.innerPicture != null) {
                this.innerPicture.recycle();
                this.innerPicture = null;
            }
        } else if (pictureType == PICTURE_OUTER) {
            if (this.outerPicture != null) {
                this.outerPicture.recycle();
                this.outerPicture = null;
            }
        } else
            throw new IllegalArgumentException(pictureType + " is not valid PictureType.");
    }

    /**
     * Success path of ThumbnailLoadTask. The bitmap is stored before the state change because
     * applyImageLoadedTransition reads it from the field. From any state but STATE_LOADING_THUMB
     * this throws and the bitmap is not stored.
     */
    public final void storeThumbnailTransition(int pictureType, Bitmap thumbnail) {
        if (pictureType == PICTURE_INNER) {
            if (this.innerState == STATE_LOADING_THUMB) {
                this.innerPicture = thumbnail;
                this.setInnerState(STATE_IMAGE_LOADED);
            } else
                throw new IllegalStateException("Thumb image loading finished in unexpected "
                        + "inner state: " + this.innerState);
        } else if (pictureType == PICTURE_OUTER) {
            if (this.outerState == STATE_LOADING_THUMB) {
                this.outerPicture = thumbnail;
                this.setOuterState(STATE_IMAGE_LOADED);
            } else
                throw new IllegalStateException("Thumb image loading finished in unexpected "
                        + "outer state: " + this.outerState);
        } else
            throw new IllegalArgumentException(pictureType + " is not valid PictureType.");
    }

    /**
     * Marks the screen paused first, so banners shown from now on remove themselves. The thread is
     * interrupted and dropped: its sleep then throws and the loop returns, and the null field lets
     * the next onResume start a new thread.
     */
    @Override
    public void onPause() {
        this.paused = true;
        if (this.controllerThread != null) {
            if (!this.controllerThread.isInterrupted()) {
                logger.logInfo("SetupActivityController", "Interupting controller thread...");
                this.controllerThread.interrupt();
            }
            this.controllerThread = null;
        } else
            logger.logWarning("SetupActivityController", "No controller thread to stop.");

        super.onPause();
    }

    /**
     * Dispatches on the target state to the matching transition with the current inner state. The
     * state is written only when the transition accepts, and updateButtons runs after the write
     * because it reads the new state. A refused move is sent to analytics and thrown;
     * STATE_INITIAL and unknown targets throw IllegalArgumentException.
     */
    public final void setInnerState(int state) {
        synchronized (this.scene) {
            final SetupLayout setupLayout = ((SetupPresenter) this.scene).uiModel;
            boolean applied;
            switch (state) {
                case STATE_READY:
                    applied = this.applyResetTransition(setupLayout, PICTURE_INNER, this.innerState);
                    break;
                case STATE_PREVIEW:
                    applied = this.applyPreviewTransition(setupLayout, PICTURE_INNER, this.innerState);
                    break;
                case STATE_LOADING_IMAGE:
                    applied = this.applyLoadingImageTransition(setupLayout, PICTURE_INNER, this.innerState);
                    break;
                case STATE_IMAGE_LOADED:
                    applied = this.applyImageLoadedTransition(setupLayout, PICTURE_INNER, this.innerState);
                    break;
                case STATE_LOADING_THUMB:
                    applied = this.applyLoadingThumbTransition(setupLayout, PICTURE_INNER, this.innerState);
                    break;
                default:
                    throw new IllegalArgumentException("State '" + state + "' is not valid.");
            }
            if (applied) {
                this.innerState = state;
                this.updateButtons(setupLayout);
            } else {
                ((AnalyticsLogger) analyticsTracker).logError("Setup inner state error: " + this.innerState + " -> " + state);
                throw new IllegalStateException("Inner state transition from '"
                        + this.innerState + "' to '" + state + "' is not valid.");
            }
        }
    }

    // Maps a restored state to the state the scene starts in.
    public final int normalizeState(int state) {
        // Zero and negative values become STATE_READY. A restored STATE_LOADING_IMAGE becomes
        // STATE_READY, and a restored STATE_IMAGE_LOADED becomes STATE_LOADING_THUMB, which starts
        // a thumbnail task; the value 2 and anything above 6 throw.
        int ret;
        if (state <= 0)
            return STATE_READY;
        switch (state) {
            case STATE_READY:
            case STATE_LOADING_IMAGE:
                ret = STATE_READY;
                break;
            case STATE_PREVIEW:
                ret = STATE_PREVIEW;
                break;
            case STATE_IMAGE_LOADED:
            case STATE_LOADING_THUMB:
                ret = STATE_LOADING_THUMB;
                break;
            default:
                throw new IllegalArgumentException("State '" + state + "' is not valid.");
        }
        return ret;
    }

    /**
     * Same dispatch as setInnerState for the outer slot, except that it returns silently once the
     * controller is destroyed.
     */
    public final void setOuterState(int state) {
        if (this.destroyed)
            return;

        synchronized (this.scene) {
            final SetupLayout setupLayout = ((SetupPresenter) this.scene).uiModel;
            boolean applied;
            switch (state) {
                case STATE_READY:
                    applied = this.applyResetTransition(setupLayout, PICTURE_OUTER, this.outerState);
                    break;
                case STATE_PREVIEW:
                    applied = this.applyPreviewTransition(setupLayout, PICTURE_OUTER, this.outerState);
                    break;
                case STATE_LOADING_IMAGE:
                    applied = this.applyLoadingImageTransition(setupLayout, PICTURE_OUTER, this.outerState);
                    break;
                case STATE_IMAGE_LOADED:
                    applied = this.applyImageLoadedTransition(setupLayout, PICTURE_OUTER, this.outerState);
                    break;
                case STATE_LOADING_THUMB:
                    applied = this.applyLoadingThumbTransition(setupLayout, PICTURE_OUTER, this.outerState);
                    break;
                default:
                    throw new IllegalArgumentException("State '" + state + "' is not valid.");
            }
            if (applied) {
                this.outerState = state;
                this.updateButtons(setupLayout);
            } else {
                ((AnalyticsLogger) analyticsTracker).logError("Setup outer state error: " + this.outerState + " -> " + state);
                throw new IllegalStateException("Outer state transition from '"
                        + this.outerState + "' to '" + state + "' is not valid.");
            }
        }
    }

    /**
     * Asks the slot's dialog to dismiss; the field goes back to null only in onDismissed.
     */
    public final void releaseDialog(int pictureType) {
        if (pictureType == PICTURE_INNER) {
            if (this.innerDialog != null)
                ((AlertDialogHandle) this.innerDialog).dismiss();
        } else if (pictureType == PICTURE_OUTER) {
            if (this.outerDialog != null)
                ((AlertDialogHandle) this.outerDialog).dismiss();
        } else
            throw new IllegalArgumentException(pictureType + " is not valid PictureType.");
    }

    /**
     * Sets the flag that onClick uses to decide whether the other slot's chooser gets a leading
     * item.
     */
    public final void setPredefinedFlag(int pictureType, boolean predefined) {
        if (pictureType == PICTURE_INNER) {
            this.isInnerPredefined = predefined;
        } else if (pictureType == PICTURE_OUTER) {
            this.isOuterPredefined = predefined;
        } else
            throw new IllegalArgumentException(pictureType + " is not valid PictureType.");
    }

    /**
     * Rejects a null camera, updates the layout through the input handler under the scene lock,
     * then requests a render outside the lock.
     */
    @Override
    public void notifyCameraChanged(Camera camera, boolean fullscreen) {
        if (camera == null)
            throw new IllegalArgumentException("parameters cannot be null.");
        synchronized (this.scene) {
            this.getInputHandler().updateLayout(true);
        }
        this.activity.getSceneView().requestRender();
    }

    /**
     * The button's layer is its id. A chooser opens only when no dialog is open for either slot
     * and the clicked slot is not loading an image. The slot moves to STATE_PREVIEW, which resets
     * it, before the dialog is created, and this controller is registered so onDismissed can clear
     * the field. Any other id throws.
     */
    @Override
    public void onClick(Button button) {
        final int buttonId = ((ToggleButton) button).layer;
        logger.logInfo("SetupActivityController", String.format(Locale.US,
                "Button '%d' clicked.", buttonId));
        switch (buttonId) {
            case BUTTON_OUTER_ID:
                if (this.outerDialog == null && this.innerDialog == null && this.outerState != STATE_LOADING_IMAGE) {
                    this.setOuterState(STATE_PREVIEW);
                    // The leading tile is shown when the other slot holds a loaded image whose
                    // overlay is not hidden.
                    final boolean hasLeadingItem = this.innerState == STATE_IMAGE_LOADED && !this.isInnerPredefined;
                    this.outerDialog = this.activity.showImageSelectionDialog(PICTURE_OUTER, hasLeadingItem);
                    ((AlertDialogHandle) this.outerDialog).addDismissListener(this);
                }
                break;
            case BUTTON_INNER_ID:
                if (this.innerDialog == null && this.outerDialog == null && this.innerState != STATE_LOADING_IMAGE) {
                    this.setInnerState(STATE_PREVIEW);
                    // Mirror of the outer case: the leading item depends on the outer slot being
                    // loaded and not predefined.
                    final boolean hasLeadingItem = this.outerState == STATE_IMAGE_LOADED && !this.isOuterPredefined;
                    this.innerDialog = this.activity.showImageSelectionDialog(PICTURE_INNER, hasLeadingItem);
                    ((AlertDialogHandle) this.innerDialog).addDismissListener(this);
                }
                break;
            default:
                throw new IllegalArgumentException(String.format(Locale.US,
                        "button '%d' identifier is not valid.", buttonId));
        }
    }

    /**
     * Matches the dismissed handle by identity; a handle that is neither current dialog is
     * ignored.
     */
    @Override
    public void onDismissed(DialogHandle dialog) {
        if (dialog == this.outerDialog)
            this.outerDialog = null;
        else if (dialog == this.innerDialog)
            this.innerDialog = null;
    }

    /**
     * Success path of ImageLoadTask. The bitmap is stored before the state change because
     * applyImageLoadedTransition reads it; outside STATE_LOADING_IMAGE this throws.
     */
    public final void onImageLoaded(int pictureType, Bitmap bitmap) {
        if (pictureType == PICTURE_INNER) {
            if (this.innerState == STATE_LOADING_IMAGE) {
                this.innerPicture = bitmap;
                this.setInnerState(STATE_IMAGE_LOADED);
            } else
                throw new IllegalStateException("Image loading finished in unexpected "
                        + "inner state: " + this.innerState);
        } else if (pictureType == PICTURE_OUTER) {
            if (this.outerState == STATE_LOADING_IMAGE) {
                this.outerPicture = bitmap;
                this.setOuterState(STATE_IMAGE_LOADED);
            } else
                throw new IllegalStateException("Image loading finished in unexpected "
                        + "outer state: " + this.outerState);
        } else
            throw new IllegalArgumentException(pictureType + " is not valid PictureType.");
    }

    /**
     * Starts loading imageUri into a slot. The state is set first because the loading-image
     * transition cancels the slot's tasks; storing the new task afterwards keeps it from being
     * cancelled at once. Does nothing after destroy.
     */
    public void loadPicture(int pictureType, Uri imageUri) {
        if (this.destroyed)
            return;

        if (pictureType == PICTURE_INNER) {
            this.setInnerState(STATE_LOADING_IMAGE);
            this.innerImageTask = new ImageLoadTask(PICTURE_INNER, this.photoGalleryManager, imageUri, null);
            this.innerImageTask.executeParallel();
        } else if (pictureType == PICTURE_OUTER) {
            this.setOuterState(STATE_LOADING_IMAGE);
            this.outerImageTask = new ImageLoadTask(PICTURE_OUTER, this.photoGalleryManager, imageUri, null);
            this.outerImageTask.executeParallel();
        } else
            throw new IllegalArgumentException(pictureType + " is not valid PictureType.");
    }

    /**
     * Must run on the main thread. Before init has finished and while not destroyed, it tries the
     * top banner, then the bottom one, and returns true; otherwise it returns false and shows
     * nothing.
     */
    @Override
    public boolean accept(boolean success) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Native ad event has to be received on main thread.");
        }
        if (!this.setupDone && !this.destroyed) {
            if (!this.showBannerTop())
                showBannerBottom();
            return true;
        } else
            return false;
    }

    /**
     * Ticks the layout about every 30 ms until interrupted, requesting a render only when onTick
     * returns true.
     */
    public class ControllerThread extends Thread {

        @Override
        public void run() {
            // lastFrameTime is advanced after the sleep to the time read before it, so each delta
            // covers one tick plus one sleep. For example, a read at 1000 followed by one at 1032
            // gives a delta of 32.
            long lastFrameTime = SystemClock.uptimeMillis();
            while (true) {
                final long currentTime = SystemClock.uptimeMillis();
                long deltaTime = currentTime - lastFrameTime;
                // The clamp keeps onTick from ever getting a negative elapsed time.
                deltaTime = deltaTime < 0 ? 0 : deltaTime;

                // The tick runs under the same lock the state setters use, so it never overlaps a
                // state change or a layout update.
                synchronized (SetupController.this.scene) {
                    final SetupLayout setupLayout = ((SetupPresenter) SetupController.this.scene).uiModel;
                    if (setupLayout.onTick(deltaTime))
                        SetupController.this.activity.getSceneView().requestRender();
                }

                try {
                    sleep(CONTROLLER_THREAD_SLEEP_MS);
                } catch (InterruptedException ignored) {
                    // Catching the exception clears the interrupt flag, so it is set again before
                    // returning.
                    this.interrupt();
                    return;
                }
                lastFrameTime = currentTime;
            }
        }

    }

    /**
     * Loads one picture for a slot in the background. It imports from a URI, a path or the default
     * picture, builds a thumbnail at the scene's thumbnail size and returns that thumbnail;
     * failures are kept as codes that choose the toast.
     */
    public class ImageLoadTask extends ParallelAsyncTask<Void, Void, Bitmap> implements Cancellable {

        public final ImageSource photoGalleryManager;
        public final int pictureType;
        public final Uri imageUri;
        public final String imagePath;

        /**
         * Written in doInBackground and read in onPostExecute, hence volatile; errorCode stays 0
         * unless a step returns a nonzero status.
         */
        public volatile int errorCode = 0;
        public volatile String imageFormat = "unknown";

        public ImageLoadTask(int pictureType, ImageSource photoGalleryManager,
                             Uri imageUri, String imagePath) {
            super();
            if (photoGalleryManager == null)
                throw new IllegalArgumentException("photoGalleryManager cannot be null.");
            this.pictureType = pictureType;
            this.photoGalleryManager = photoGalleryManager;
            // A URI wins over a path, an empty path counts as none, and with neither the default
            // picture is imported.
            if (imageUri != null) {
                this.imageUri = imageUri;
                this.imagePath = null;
            } else if (imagePath != null && !imagePath.equals("")) {
                this.imageUri = null;
                this.imagePath = imagePath;
            } else {
                this.imageUri = null;
                this.imagePath = null;
            }
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            Bitmap ret = null;
            // Each step runs only while the task is not cancelled, and a nonzero status stops the
            // chain and is copied into errorCode. The local errorCode shadows the field until that
            // copy.
            if (!this.isCancelled()) {
                ImageFormat imageFormat;
                if (imageUri != null) {
                    imageFormat = ((PhotoGalleryManagerImpl) photoGalleryManager).importPicture(
                            this.imageUri, this, this.pictureType, 24, 24);
                } else if (imagePath != null) {
                    imageFormat = ((PhotoGalleryManagerImpl) photoGalleryManager).importPicture(
                            this.imagePath, this, this.pictureType, 24, 24);
                } else {
                    // Loading default picture.
                    imageFormat = ((PhotoGalleryManagerImpl) photoGalleryManager).importDefaultPicture(this.pictureType);
                }
                // The format is kept even if a later step fails, so the error log can name it.
                this.imageFormat = imageFormat.format;
                // The status is taken from the import result. Zero lets the
                // thumbnail step run; any other value becomes errorCode.
                int errorCode = imageFormat.status;
                if (!this.isCancelled()) {
                    if (errorCode == 0) {
                        // The thumbnail is built at the size fixed in setupScene, for example 96
                        // by 109 in the example there.
                        errorCode = ((PhotoGalleryManagerImpl) photoGalleryManager).createThumbnail(this.pictureType,
                                SetupController.this.getSceneSize());
                        if (!this.isCancelled()) {
                            if (errorCode == 0) {
                                ret = ((PhotoGalleryManagerImpl) photoGalleryManager).getPictureThumbnail(this.pictureType);
                            } else {
                                this.errorCode = errorCode;
                            }
                        }
                    } else {
                        this.errorCode = errorCode;
                    }
                }
            }
            // A bitmap made after cancellation is recycled here, because the cancelled branch
            // never gives it to a slot.
            if (ret != null && this.isCancelled()) {
                ret.recycle();
                ret = null;
            }
            return ret;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // Success logs the format and stores the bitmap through onImageLoaded. A null bitmap
            // without cancellation is an error: a toast is picked and onImageFinished sends the
            // slot to STATE_READY. A null thumbnail with errorCode still 0 gets the general
            // message.
            if (!this.isCancelled()) {
                if (bitmap != null) {
                    ((AnalyticsLogger) SetupController.this.analyticsTracker)
                            .logEvent("image_setup_success", this.imageFormat);
                    SetupController.this.onImageLoaded(this.pictureType, bitmap);
                } else {
                    ((AnalyticsLogger) SetupController.this.analyticsTracker).logError(
                            "Image setup error: " + this.errorCode + ", format: " + this.imageFormat);
                    final ToastNotifierImpl toastNotifier = (ToastNotifierImpl) SetupController.this.toastManager;
                    // Codes 1, 2, 3 and 8 share one message; 7, 10 and 11 each have their own;
                    // every other code, 0 included, gets the general error text.
                    switch (this.errorCode) {
                        case 1:
                        case 2:
                        case 3:
                            toastNotifier.
                                    showToastFromResource(R.string.image_setup_storage_error, true);
                            break;
                        case 8:
                            toastNotifier.
                                    showToastFromResource(R.string.image_setup_storage_error, true);
                            break;
                        case 11:
                            toastNotifier.
                                    showToastFromResource(R.string.image_setup_size_error, true);
                            break;
                        case 10:
                            toastNotifier.
                                    showToastFromResource(R.string.image_setup_format_error, true);
                            break;
                        case 7:
                            toastNotifier.
                                    showToastFromResource(R.string.image_setup_min_dim_error, true);
                            break;
                        default:
                            toastNotifier.
                                    showToastFromResource(R.string.image_setup_error, true);
                            break;
                    }
                    SetupController.this.onImageFinished(this.pictureType);
                }
            } else if (bitmap != null)
                bitmap.recycle();
        }

    }

    /**
     * Fetches the slot's stored thumbnail in the background and passes it to
     * storeThumbnailTransition; a missing thumbnail is reported with a toast and ends the slot in
     * STATE_READY.
     */
    public class ThumbnailLoadTask extends ParallelAsyncTask<Void, Void, Bitmap> {

        public final int pictureType;
        public final ImageSource galleryManager;

        public ThumbnailLoadTask(int pictureType, ImageSource photoGalleryManager) {
            super();
            if (photoGalleryManager == null)
                throw new IllegalArgumentException("photoGalleryManager cannot be null.");
            this.pictureType = pictureType;
            galleryManager = photoGalleryManager;
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            Bitmap ret = null;
            if (!this.isCancelled()) {
                ret = ((PhotoGalleryManagerImpl) galleryManager).getPictureThumbnail(pictureType);
            }
            // As in ImageLoadTask, a thumbnail obtained after cancellation is recycled instead of
            // returned.
            if (ret != null && this.isCancelled()) {
                ret.recycle();
                ret = null;
            }
            return ret;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // When cancelled, no state changes, and a bitmap that still arrives is recycled.
            if (!this.isCancelled()) {
                if (bitmap != null) {
                    SetupController.this.storeThumbnailTransition(pictureType, bitmap);
                } else {
                    ((AnalyticsLogger) SetupController.this.analyticsTracker)
                            .logError("Setup thumb load error.");
                    ((ToastNotifierImpl) SetupController.this.toastManager).
                            showToastFromResource(R.string.image_setup_storage_error, true);
                    // Failure sends the slot to READY. Success reaches IMAGE_LOADED through
                    // storeThumbnailTransition.
                    SetupController.this.onThumbnailFinished(pictureType);
                }
            } else if (bitmap != null)
                bitmap.recycle();
        }

    }

}
