/*
 * Drives the photo screen. A photo task delivers the loaded image, setupScene builds the GL
 * constellation and the UI models, and updateState switches the visible model and routes rendered
 * frames to the GIF or the image export. The scene object is the lock shared by the touch path,
 * the UI callbacks, the photo task callback and the ControllerThread, which onResume starts and
 * onPause interrupts to advance the animation and feed the exports. state is written under that
 * lock but read without it, hence volatile. Settings move between the buttons, the sliders and the
 * constellation through PhotoDescription, which also carries them across a configuration change.
 */
package app.gif.export;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import ads.loader.Listener;
import app.ads.di.AdPresenter;
import app.analytics.AnalyticsTracker;
import app.device.DeviceInfo;
import app.dialog.AlertDialogHandle;
import app.dialog.DialogFactory;
import app.dialog.DialogHandle;
import app.dialog.DismissListener;
import app.dialog.ToastNotifier;
import app.dialog.ToastNotifierImpl;
import app.export.ui.ConstellationController;
import app.export.ui.ConstellationScene;
import app.export.ui.ExportOptionsMarker;
import app.export.ui.ExportScreen;
import app.export.ui.GifExportUiModel;
import app.export.ui.ImageExportUiModel;
import app.export.ui.LoadedUi;
import app.export.ui.LoadingErrorUi;
import app.export.ui.LoadingUi;
import app.export.ui.TargetOverlay;
import app.gallery.grid.geometry.TileGeometry;
import app.gallery.grid.render.TileRenderer;
import app.gallery.grid.scroll.TileScroller;
import app.gallery.photo.task.PhotoTaskBase;
import app.gallery.photo.task.PhotoTaskListener;
import app.gallery.photo.task.PhotoTaskMarker;
import app.gl.texture.ByteArrayTexture;
import app.gl.texture.draw.AlphaBlendDrawer;
import app.gl.texture.draw.BoardTemplateDrawer;
import app.gl.texture.draw.MixShaderProgram;
import app.gl.texture.draw.MixedTextureDrawer;
import app.gl.texture.draw.PhotoFrameRenderer;
import app.gl.texture.draw.SimpleTextureDrawer;
import app.image.io.ApplicationDataProvider;
import app.image.io.DataProvider;
import app.image.io.OrientationHelper;
import app.log.Logger;
import app.overlay.DirectionLayer;
import app.overlay.FlyPhotoController;
import app.overlay.IndexedLayer;
import app.overlay.OffsetLayer;
import app.overlay.OverlayLayer;
import app.overlay.SizedLayer;
import app.photo.description.GalleryHelper;
import app.photo.description.ImagePairBytes;
import app.photo.description.ImageSource;
import app.photo.description.PhotoDescription;
import app.photo.description.PhotoGalleryManagerImpl;
import app.rating.RatingAction;
import app.render.HueWheelControl;
import app.render.batch.ColoredSpriteBatch;
import app.render.batch.FieldGeometryBuilder;
import app.render.batch.PointGeometry;
import app.render.batch.TexturedSpriteBatch;
import app.render.geometry.GridGeometry;
import app.render.gl.BaseRenderer;
import app.render.gl.ResourceBitmapTexture;
import app.render.gl.BlendPass;
import app.render.gl.FrameBufferTexture;
import app.render.gl.GeometryRenderPass;
import app.render.gl.MultiShaderRenderer;
import app.render.gl.ShaderProgram;
import app.render.gl.TextureRegion;
import app.render.ui.Button;
import app.render.ui.GestureHandler;
import app.render.ui.LayoutWidget;
import app.render.ui.RotatingButton;
import app.render.ui.SizedWidget;
import app.render.ui.SliderWidget;
import app.scene.BaseActivityScene;
import render.surface.SceneView;
import render.textured.mesh.TexturedLayer;
import ui.scene.Camera;
import ui.scene.SpriteFactory;

import com.evdenor.cameraclash.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Presenter of the photo view: loads the photo, builds and drives its scene, and runs the menu,
 * the GIF and image exports and the wallpaper dialog.
 */
public class ExportPresenter extends BaseActivityScene<ExportView, ConstellationController>
        implements ExportListener, ExportHost, ExportFeature, PhotoTaskListener, Listener,
        DismissListener, OverlayLayer.Callback {

    /**
     * Pause after each controller tick; the animation advances by the measured time, so a slower
     * tick lowers only the rate, not the speed.
     */
    private static final long CONTROLLER_THREAD_SLEEP_MS = 30L;

    /**
     * Screen states, in the order of the UI models of ExportScreen.
     */
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_LOADING_ERROR = 3;
    public static final int STATE_GIF_EXPORT = 4;
    /**
     * updateState throws IllegalArgumentException for any value outside 1 to 5.
     */
    public static final int STATE_IMAGE_EXPORT = 5;

    /**
     * Permission request codes of the image and the GIF save.
     */
    public static final int REQUEST_IMAGE_SAVE = 71;
    /**
     * Stored in pendingPermissionRequest by hasStoragePermission and passed on to the activity's
     * permission request.
     */
    public static final int REQUEST_GIF_SAVE = 81;

    /**
     * Advance time per unit of cycle position for the speed button states 1, 2 and 3.
     */
    public static final float[] SPEED_TIME_STEPS = {0f, 110f, 75f, 45f};

    /**
     * Hides the delete menu item for sample photos.
     */
    public final boolean isSample;
    public final ExportOptionsMarker sceneFactory;
    /**
     * Also handed to both photo textures, and cast to PhotoGalleryManagerImpl for deletion.
     */
    public final ImageSource photoGalleryManager;
    /**
     * Serializes the settings for saveState and reads them back in the constructor.
     */
    public final GalleryHelper descriptionSerializer;
    public final DataProvider resources;
    public final DialogFactory dialogFactory;
    /**
     * Set as the rendered-frame receiver while state is STATE_GIF_EXPORT; the rest of the class
     * casts it to GifExportController.
     */
    public final FrameConsumer gifExport;
    /**
     * Receives rendered frames during STATE_IMAGE_EXPORT; cast to ImageExportController everywhere
     * else.
     */
    public final ExportFrameListener imageExport;
    public final WallpaperUpdateManager wallpaperManager;
    /**
     * Open dialog handles; onDismissed removes them and onDestroy dismisses whatever is left.
     */
    public final List<DialogHandle> dialogs = new ArrayList<>();
    public final Random random = new Random();
    /**
     * Reused output of mapToTarget for every touch event, touched only under the scene lock, so no
     * array is allocated per event.
     */
    public final float[] targetPoint = new float[2];

    /**
     * Null means there is nothing to load, and init goes straight to the loading-error state.
     */
    public PhotoTaskMarker photoTask;
    /**
     * Settings restored from a saved state; applyImage prefers them to the photo's own
     * description.
     */
    public PhotoDescription savedDescription;
    /**
     * Set by showImage; applyImage needs it, and releasing a picked target reads its mirrored
     * flag.
     */
    public ImagePairBytes image;
    /**
     * Written under the scene lock in updateState but read without it by ControllerThread and by
     * several checks, hence volatile.
     */
    public volatile int state = STATE_LOADING;
    public int pendingPermissionRequest;
    /**
     * Starts at 75 and is replaced by the description applied in applyImage and by
     * setWallpaperFrameDelay; getPhotoDescription saves it with the other settings.
     */
    public float wallpaperTimeStep = 75f;
    /**
     * When true, onDestroy leaves the photo task running with its listener still set.
     */
    public boolean instanceRetained;
    public boolean finishing;
    /**
     * Set first in onDestroy; both runnables posted to the UI thread check it and then do nothing.
     */
    public boolean destroyed;
    /**
     * A fresh thread on every resume, set back to null on pause.
     */
    public ControllerThread controllerThread;

    public final DialogInterface.OnClickListener deleteDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Any other button leaves the photo alone.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                deletePhoto();
            }
        }
    };

    public final DialogInterface.OnClickListener shareOptionListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The first option is the still image, the others the GIF qualities from low to high.
            if (which == 0) {
                startImageExport();
            } else {
                // Options 1, 2 and 3 become GIF qualities 0, 1 and 2.
                startGifExport(which - 1);
            }
        }
    };

    /**
     * Posted through runOnUiThread, so the menu is refreshed on the UI thread whatever thread
     * changed the state.
     */
    public final Runnable menuRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!destroyed) {
                activity.refreshMenu();
            }
        }
    };

    /**
     * Posted once applyImage has shown the photo.
     */
    public final Runnable tooltipRunnable = new Runnable() {
        @Override
        public void run() {
            if (!destroyed) {
                activity.showTooltip();
            }
        }
    };

    public ExportPresenter(ExportView activity, Bundle savedInstanceState, boolean isSample, Logger logger,
                           AdPresenter adPresenter, ExportOptionsMarker sceneFactory,
                           ImageSource photoGalleryManager, GalleryHelper descriptionSerializer,
                           DataProvider resources, DeviceInfo deviceInfo, ToastNotifier toastNotifier,
                           FrameConsumer gifExport, ExportFrameListener imageExport,
                           OrientationHelper orientationHelper, DialogFactory dialogFactory,
                           PhotoTaskMarker photoTask, AnalyticsTracker analyticsTracker,
                           app.image.io.ImageSource preferences, ExportDelegate wallpaperManager,
                           RatingAction ratingAction) {
        super(activity, logger, adPresenter, analyticsTracker, deviceInfo, toastNotifier);
        this.isSample = isSample;
        this.sceneFactory = sceneFactory;
        this.photoGalleryManager = photoGalleryManager;
        this.descriptionSerializer = descriptionSerializer;
        this.resources = resources;
        this.dialogFactory = dialogFactory;
        this.gifExport = gifExport;
        this.imageExport = imageExport;
        // The delegate is used as a WallpaperUpdateManager, so any other implementation fails this
        // cast.
        this.wallpaperManager = (WallpaperUpdateManager) wallpaperManager;
        this.photoTask = photoTask;

        // Settings changed before a configuration change win over the stored ones.
        if (savedInstanceState != null) {
            // Same key that saveState writes; the bundle holds it only if the photo was loaded
            // when the state was saved.
            final String description = savedInstanceState.getString("photo_description");
            if (description != null) {
                savedDescription = descriptionSerializer.deserialize(description);
            }
        }

        // Wires both export controllers back to this presenter and to the view; they are cast to
        // their concrete classes here and in every later call.
        final GifExportController gifController = (GifExportController) gifExport;
        gifController.presenter = this;
        gifController.shareHost = activity;
        final ImageExportController imageController = (ImageExportController) imageExport;
        imageController.host = this;
        imageController.activityHost = activity;
        this.wallpaperManager.setPresenter(this);
    }

    @Override
    public void init() {
        super.init();
        // The loading screen is shown first, so the error state below replaces it.
        updateState(STATE_LOADING);
        if (photoTask == null) {
            updateState(STATE_LOADING_ERROR);
            return;
        }
        final PhotoTaskBase task = (PhotoTaskBase) photoTask;
        // The listener is set before the result is read, so a task that finishes later still
        // reaches this presenter.
        task.setListener(this);
        // A task kept over a configuration change may already be running or done.
        if (task.getImageDefinition() != null) {
            // A kept task that already has its image is shown at once; one still running reports
            // later through the listener.
            showImage(task.getImageDefinition());
        } else if (task.getStatus() == android.os.AsyncTask.Status.PENDING) {
            // Only a task that never ran is started, so a retained running task isn't started
            // twice.
            task.executeParallel();
        }
    }

    @Override
    public void setupScene() {
        // Each photo, outer and inner, gets a surface, a point template drawn into its own frame
        // buffer, a field that mixes the other photo's texture with that template, and a tile
        // scroller; finalSurface draws finalTexture.
        final ConstellationScene factory = (ConstellationScene) sceneFactory;
        final ShaderProgram defaultProgram = factory.createDefaultShaderProgram();
        final ShaderProgram disabledProgram = factory.createDisabledShaderProgram();
        final ShaderProgram pointProgram = factory.createTexturedPointShaderProgram();
        // The mix shader comes from the application assets and is used only by the two field
        // drawers.
        final MixShaderProgram mixProgram = new MixShaderProgram(
                ((ApplicationDataProvider) resources).loadAssetText("shaders/board_field_surface.vert"),
                ((ApplicationDataProvider) resources).loadAssetText("shaders/board_field_surface.frag"));

        // Photo constellation.
        final FrameBufferTexture outerTemplateTexture = factory.createTexture(2);
        // Ids 2 and 3 match the IndexedLayer ids of the templates below.
        final FrameBufferTexture innerTemplateTexture = factory.createTexture(3);
        final FrameBufferTexture finalTexture = factory.createScreenTexture();
        final ByteArrayTexture outerTexture = new ByteArrayTexture(photoGalleryManager, true);
        final ByteArrayTexture innerTexture = new ByteArrayTexture(photoGalleryManager, true);
        // Every per-field buffer below is sized from this maximum.
        final int fieldsCount = ((FieldGeometryBuilder) factory.geometryBuilder).maxFieldsCount;

        final SizedLayer outerSurface = new SizedLayer();
        outerSurface.graphics = new AlphaBlendDrawer(defaultProgram, outerTexture, outerSurface);
        // A 2×2 grid over the full texture, u and v from 0 to 1, the same form that createGeometry
        // builds for atlas regions.
        outerSurface.geometry = new GridGeometry(2, 2, 0.0f, 1.0f, 0.0f, 1.0f);
        final SizedLayer innerSurface = new SizedLayer();
        innerSurface.graphics = new AlphaBlendDrawer(defaultProgram, innerTexture, innerSurface);
        innerSurface.geometry = new GridGeometry(2, 2, 0.0f, 1.0f, 0.0f, 1.0f);

        final IndexedLayer outerTemplate = new IndexedLayer(2);
        outerTemplate.graphics = new BoardTemplateDrawer(pointProgram, outerTexture, outerTemplate);
        outerTemplate.geometry = new PointGeometry(fieldsCount);
        final IndexedLayer innerTemplate = new IndexedLayer(3);
        innerTemplate.graphics = new BoardTemplateDrawer(pointProgram, innerTexture, innerTemplate);
        innerTemplate.geometry = new PointGeometry(fieldsCount);

        final DirectionLayer outerField = new DirectionLayer();
        // The outer field mixes the inner photo with the outer template, and the inner field does
        // the reverse.
        outerField.graphics = new MixedTextureDrawer(mixProgram, innerTexture, outerTemplateTexture, outerField);
        // Capacity of four vertices and six indices per field: 100 fields give 400 and 600.
        outerField.geometry = new ColoredSpriteBatch(fieldsCount * 4, fieldsCount * 6);
        final DirectionLayer innerField = new DirectionLayer();
        innerField.graphics = new MixedTextureDrawer(mixProgram, outerTexture, innerTemplateTexture, innerField);
        innerField.geometry = new ColoredSpriteBatch(fieldsCount * 4, fieldsCount * 6);

        final OffsetLayer finalSurface = new OffsetLayer();
        // Sized from the geometry builder's maximum vertex and index counts.
        finalSurface.geometry = new TexturedSpriteBatch(
                factory.geometryBuilder.getMaxVertexCount(), factory.geometryBuilder.getMaxIndexCount());
        finalSurface.graphics = new SimpleTextureDrawer(defaultProgram, finalTexture);

        // The photo tiles dragged under the target while it is picked.
        final TileScroller outerTouchHandler = new TileScroller();
        outerTouchHandler.graphics = new TileRenderer(defaultProgram, outerTexture);
        outerTouchHandler.geometry = new TileGeometry();
        final TileScroller innerTouchHandler = new TileScroller();
        innerTouchHandler.graphics = new TileRenderer(defaultProgram, innerTexture);
        innerTouchHandler.geometry = new TileGeometry();

        final FlyPhotoController constellation = new FlyPhotoController(factory.geometryBuilder,
                factory.targetGeometryBuilder, deviceInfoProvider, outerSurface, innerSurface,
                outerTemplate, innerTemplate, outerField, innerField, finalSurface, outerTouchHandler,
                innerTouchHandler, false);
        constellation.graphics = new PhotoFrameRenderer(outerTexture, innerTexture, outerTemplateTexture,
                innerTemplateTexture, finalTexture, null);
        // Changes of the constellation come back through onChanged.
        constellation.listener = this;

        // UI models, all drawn from the photo view atlas.
        final SpriteFactory.TextureIdentifier atlas = factory.selectClosestTextureIdentifier(factory.photoDensities);
        // This one atlas texture backs every UI sprite and TexturedLayer below.
        final ResourceBitmapTexture atlasTexture = new ResourceBitmapTexture(atlas.textureId, resources, deviceInfoProvider);
        final Pair<Integer, Integer> atlasSize = ((ApplicationDataProvider) resources).getBitmapDimensions(atlas.textureId);
        // Without the atlas dimensions no region can be cut from it, so setup stops.
        if (atlasSize == null) {
            throw new RuntimeException("Unable to retrieve bitmap resource '" + atlas.textureId + "'.");
        }
        // Density variant of the chosen atlas, passed to every sprite and region factory call.
        final int density = atlas.variant;
        final List<ShaderProgram> uiPrograms = Arrays.asList(defaultProgram, disabledProgram);
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA, the blend for colours premultiplied by alpha, shared
        // by all UI models.
        final BlendPass blendPass = new BlendPass(false, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        final TextureRegion indicatorRegion = factory.createTexturedQuad(factory.arrowHighlightSprite, atlasSize, density, atlasTexture);
        final HueWheelControl loadingIndicator = new HueWheelControl(1);
        loadingIndicator.graphics = new GeometryRenderPass(indicatorRegion, defaultProgram);
        loadingIndicator.geometry = createGeometry(indicatorRegion);
        final LoadingUi loadingUi = new LoadingUi(deviceInfoProvider, blendPass, loadingIndicator);
        loadingUi.graphics = new TexturedLayer(uiPrograms, atlasTexture, true);

        final SizedWidget panel = createPanel(2, factory, factory.bannerSprite, density, atlasTexture, atlasSize, defaultProgram);
        // Slider ids 11 and 12 are the ones applyDescription, getPhotoDescription and
        // onValueChanged look up.
        final SliderWidget depthSlider = createSlider(11, factory, density, atlasTexture, atlasSize, defaultProgram);
        final SliderWidget multiplicitySlider = createSlider(12, factory, density, atlasTexture, atlasSize, defaultProgram);
        final LoadedUi loadedUi = new LoadedUi(deviceInfoProvider, blendPass,
                factory.createSimpleButton(factory.directionButton, density, atlasTexture, atlasSize, defaultProgram, disabledProgram),
                factory.createSimpleButton(factory.speedButton, density, atlasTexture, atlasSize, defaultProgram, disabledProgram),
                factory.createSimpleButton(factory.rotationButton, density, atlasTexture, atlasSize, defaultProgram, disabledProgram),
                factory.createButton(factory.mirrorButton, density, atlasTexture, atlasSize, defaultProgram, disabledProgram, true),
                factory.createSimpleButton(factory.settingsButton, density, atlasTexture, atlasSize, defaultProgram, disabledProgram),
                panel, depthSlider, multiplicitySlider);
        loadedUi.graphics = new TexturedLayer(uiPrograms, atlasTexture, true);
        // Both sliders report to onValueChanged.
        depthSlider.valueListener = this;
        multiplicitySlider.valueListener = this;

        final LoadingErrorUi loadingErrorUi = new LoadingErrorUi(deviceInfoProvider, blendPass,
                factory.createSprite(factory.arrowSprite, 3, density, atlasTexture, atlasSize, defaultProgram));
        loadingErrorUi.graphics = new TexturedLayer(uiPrograms, atlasTexture, true);

        final GifExportUiModel gifExportUi = new GifExportUiModel(deviceInfoProvider, blendPass);
        gifExportUi.graphics = new TexturedLayer(uiPrograms, atlasTexture, true);

        final ImageExportUiModel imageExportUi = new ImageExportUiModel(deviceInfoProvider, blendPass,
                factory.createSprite(factory.bannerSprite, 14, density, atlasTexture, atlasSize, defaultProgram));
        imageExportUi.graphics = new TexturedLayer(uiPrograms, atlasTexture, true);

        // Widget ids 15 to 18; onTouch toggles the visibility of image 18 while a target is
        // picked.
        final TargetOverlay targetOverlay = new TargetOverlay(deviceInfoProvider, blendPass,
                createPanel(15, factory, factory.dotSprite, density, atlasTexture, atlasSize, defaultProgram),
                createPanel(16, factory, factory.dotSprite, density, atlasTexture, atlasSize, defaultProgram),
                factory.createSprite(factory.targetSprite, 17, density, atlasTexture, atlasSize, defaultProgram),
                factory.createSprite(factory.markerSprite, 18, density, atlasTexture, atlasSize, defaultProgram));
        targetOverlay.graphics = new TexturedLayer(uiPrograms, atlasTexture, true);

        final ExportScreen screen = new ExportScreen(loadingUi, loadedUi, loadingErrorUi, gifExportUi,
                imageExportUi, targetOverlay);
        // From here on scene is the lock every method synchronizes on, so it must exist before
        // updateState or any other locked call runs.
        scene = new ConstellationController(screen, constellation);
        // Registers every shader program used above with the renderer.
        scene.graphics = new MultiShaderRenderer(Arrays.asList(defaultProgram, pointProgram, mixProgram), true);
    }

    /**
     * Maps a 2×2 grid onto the region's texture coordinates.
     */
    public static GridGeometry createGeometry(TextureRegion region) {
        return new GridGeometry(2, 2, region.minU, region.maxU, region.minV, region.maxV);
    }

    public static SizedWidget createPanel(int id, ConstellationScene factory, SpriteFactory.TexturePrototype prototype,
                                          int density, ResourceBitmapTexture atlasTexture, Pair<Integer, Integer> atlasSize,
                                          ShaderProgram program) {
        final TextureRegion region = factory.createTexturedQuad(prototype, atlasSize, density, atlasTexture);
        final SizedWidget panel = new SizedWidget(id);
        panel.graphics = new GeometryRenderPass(region, program);
        panel.geometry = createGeometry(region);
        return panel;
    }

    public static SliderWidget createSlider(int id, ConstellationScene factory, int density, ResourceBitmapTexture atlasTexture,
                                            Pair<Integer, Integer> atlasSize, ShaderProgram program) {
        // The slider track comes from the dot sprite, its head from the highlighted dot.
        final TextureRegion line = factory.createTexturedQuad(factory.dotSprite, atlasSize, density, atlasTexture);
        final TextureRegion head = factory.createTexturedQuad(factory.dotHighlightSprite, atlasSize, density, atlasTexture);
        return new SliderWidget(id, new GeometryRenderPass(line, program), new GeometryRenderPass(head, program),
                createGeometry(line), createGeometry(head));
    }

    /**
     * As the base, with the constellation's frame buffers drawn before the screen.
     */
    @Override
    public void attachListeners() {
        final SceneView surfaceView = activity.getSceneView();
        surfaceView.setInitializationListener(this);
        surfaceView.setProjectionParametersChangeListener(this);
        surfaceView.setOnTouchListener(this);
        final FlyPhotoController constellation = scene.photoConstellation;
        surfaceView.setup(scene, clearColor, false, false, false, 0.1f, 5000.0f,
                constellation.getFinalTexture(), constellation.getInnerTexture(), constellation.getOuterTexture());
    }

    @Override
    public GestureHandler getInputHandler() {
        // Also used by notifyCameraChanged to lay the active model out again.
        return scene.uiManager;
    }

    /**
     * A press that no control of the loaded screen takes picks the target: the photo is dragged
     * under the target in the middle of the screen, and lifting the finger sets the corner there.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        final int action = ev.getAction();
        // The lock keeps the controller thread from advancing the constellation between the
        // mapping and the touch calls.
        synchronized (scene) {
            final ExportScreen screen = scene.uiManager;
            final TargetOverlay targetUi = screen.targetPickingUi;
            // While no target is being picked, only a down press on the loaded screen can start
            // one; every other event goes to the base handler.
            if (!targetUi.enabled) {
                if (action != MotionEvent.ACTION_DOWN || state != STATE_LOADED) {
                    return super.onTouch(v, ev);
                }
                // If a control takes the press, the overlay stays off, the picking branch below is
                // skipped and the event is still consumed.
                if (!screen.onTouchEvent(ev)) {
                    activity.dismissTooltip(true);
                    // The same down event then falls through to the picking branch below and
                    // starts the drag.
                    screen.switchTo(targetUi);
                    targetUi.getImage(18).visible = true;
                }
            }
            if (targetUi.enabled) {
                final FlyPhotoController constellation = scene.photoConstellation;
                // Maps the screen position into target coordinates, written into targetPoint.
                targetUi.mapToTarget(ev.getX(), ev.getY(), targetPoint);
                if (action == MotionEvent.ACTION_DOWN) {
                    constellation.touchDown(targetPoint[0], targetPoint[1]);
                } else if (action == MotionEvent.ACTION_MOVE) {
                    constellation.moveTouch(targetPoint[0], targetPoint[1]);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // The release writes the corner now under the target; a single photo shares it.
                    constellation.onTouchRelease(targetPoint);
                    // Up and cancel end the pick alike and return to the loaded screen.
                    constellation.stopTouch(targetPoint[0], targetPoint[1], image.mirrored);
                    targetUi.getImage(18).visible = false;
                    screen.switchTo(screen.loadedUi);
                }
            }
        }
        // A frame is requested after every event handled here, even one that a control took.
        activity.getSceneView().requestRender();
        // Consumed, so the view handles the event no further.
        return true;
    }

    /**
     * Called by the photo task once the photo is loaded; null means the loading failed.
     */
    public void showImage(ImagePairBytes imageDefinition) {
        if (imageDefinition == null) {
            // A null definition is how the task reports a failed load.
            updateState(STATE_LOADING_ERROR);
            return;
        }
        synchronized (scene) {
            image = imageDefinition;
            // Without a camera the images are set once the surface reports its size.
            if (((BaseRenderer) scene.photoConstellation.graphics).projectionParameters != null) {
                applyImage();
            }
        }
    }

    /**
     * Sets the loaded photo into the constellation; called under the scene lock with a camera.
     */
    public final void applyImage() {
        final FlyPhotoController constellation = scene.photoConstellation;
        // Once the constellation is enabled, notifyCameraChanged updates the image instead of
        // coming here.
        if (image == null || constellation.enabled) {
            return;
        }
        // Restored settings win over the photo's stored ones.
        final PhotoDescription description = savedDescription != null ? savedDescription : image.photoDescription;
        wallpaperTimeStep = description.wallpaperTimeStep;
        // The layout done when the second image is set needs the targets and modes.
        applyDescription(description);
        // Outer photo in slot 1, inner photo in slot 2.
        constellation.setImage(1, image.outerImageData, false);
        constellation.setImage(2, image.innerImageData, false);
        // Only now do the loaded controls take touches and the controller thread start advancing
        // the animation.
        updateState(STATE_LOADED);
        activity.runOnUiThread(tooltipRunnable);
    }

    /**
     * Shows the description on the buttons and sliders and applies it to the constellation.
     */
    public final void applyDescription(PhotoDescription description) {
        final LoadedUi loadedUi = scene.uiManager.loadedUi;
        // Buttons 9, 4, 10 and 13 keep direction, speed, rotation and mirror in their geometryKey.
        loadedUi.getButton(9).geometryKey = description.directionId;
        loadedUi.getButton(4).geometryKey = description.speedId;
        loadedUi.getButton(10).geometryKey = description.rotationId;
        final RotatingButton mirrorButton = (RotatingButton) loadedUi.getButton(13);
        mirrorButton.geometryKey = description.mirrorId;
        // mirrorState is set as a rotation step out of 4, which getPhotoDescription reads back as
        // rotationStep.
        mirrorButton.setRotation(description.mirrorState, 4);
        ((SliderWidget) loadedUi.getWidget(11)).setValue(description.depth);
        ((SliderWidget) loadedUi.getWidget(12)).setValue(description.multiplicity);

        final FlyPhotoController constellation = scene.photoConstellation;
        // Direction 1 runs backward; any other value runs forward.
        constellation.forward = description.directionId != 1;
        // Indexed directly by speedId: speed 2 gives a time step of 75 and speed 3 one of 45;
        // entry 0 is not a button state.
        constellation.setTimeStep(SPEED_TIME_STEPS[description.speedId]);
        constellation.zoomLevel = description.depth;
        constellation.zoomOffset = description.multiplicity;
        // The targets set the corner of each timeline part; getPhotoDescription reads them back
        // from the parts' fractions.
        constellation.setPartCorner(description.outerTarget[0], description.outerTarget[1],
                constellation.timeline.outerPart);
        constellation.setPartCorner(description.innerTarget[0], description.innerTarget[1],
                constellation.timeline.innerPart);
        // Rotation states 1, 2 and 3 are the modes 0, 2 and 1.
        constellation.setRotationMode(description.rotationId == 1 ? 0 : (description.rotationId == 2 ? 2 : 1), false);
        // Mirror ids 1 to 3 become 0 to 2.
        constellation.setMirror(description.mirrorId - 1, description.mirrorState, true);
    }

    /**
     * Returns the settings shown now; the wallpaper task calls it from a background thread.
     */
    public PhotoDescription getPhotoDescription() {
        // Reads the buttons and sliders rather than the constellation, so applyDescription must
        // keep both in step.
        synchronized (scene) {
            final LoadedUi loadedUi = scene.uiManager.loadedUi;
            final FlyPhotoController constellation = scene.photoConstellation;
            final float[] outer = constellation.timeline.outerPart.fractions;
            final float[] inner = constellation.timeline.innerPart.fractions;
            return new PhotoDescription(loadedUi.getButton(9).geometryKey, loadedUi.getButton(4).geometryKey,
                    loadedUi.getButton(10).geometryKey, loadedUi.getButton(13).geometryKey,
                    ((RotatingButton) loadedUi.getButton(13)).rotationStep,
                    ((SliderWidget) loadedUi.getWidget(11)).value, ((SliderWidget) loadedUi.getWidget(12)).value,
                    outer[0], outer[1], inner[0], inner[1], wallpaperTimeStep);
        }
    }

    /**
     * Switches the screen to one of the STATE_* values and routes the rendered frames to the
     * export of that state.
     */
    public void updateState(int state) {
        // The switch and the field change under the lock, so the controller thread sees one screen
        // at a time.
        synchronized (scene) {
            final ExportScreen screen = scene.uiManager;
            switch (state) {
                case STATE_LOADING: screen.switchTo(screen.loadingUi); break;
                case STATE_LOADED: screen.switchTo(screen.loadedUi); break;
                case STATE_LOADING_ERROR: screen.switchTo(screen.loadingErrorUi); break;
                case STATE_GIF_EXPORT: screen.switchTo(screen.gifExportUi); break;
                case STATE_IMAGE_EXPORT: screen.switchTo(screen.imageExportUi); break;
                default: throw new IllegalArgumentException("state '" + state + "' is not valid.");
            }
            // The loaded screen's controls take touches once the photo is shown.
            screen.loadedUi.setInteractive(state == STATE_LOADED);
            this.state = state;
        }
        // Every state other than the two exports clears the receiver, so an export stops getting
        // frames once the state changes.
        activity.getSceneView().setRenderedFrameReceiver(
                state == STATE_GIF_EXPORT ? gifExport : (state == STATE_IMAGE_EXPORT ? imageExport : null));
        // Menu items depend on state, as isItemVisible shows.
        activity.runOnUiThread(menuRefreshRunnable);
    }

    @Override
    public void notifyCameraChanged(Camera camera, boolean initialization) {
        final ConstellationScene factory = (ConstellationScene) sceneFactory;
        synchronized (scene) {
            final FlyPhotoController constellation = scene.photoConstellation;
            // The final texture is sized to the full camera; with halfResolution the photo
            // textures are halved by integer division, so 1080×1921 gives 540×960.
            int width = camera.width;
            int height = camera.height;
            constellation.getFinalTexture().setSize(width, height);
            if (factory.halfResolution) {
                width /= 2;
                height /= 2;
            }
            constellation.getOuterTexture().setSize(width, height);
            constellation.getInnerTexture().setSize(width, height);
            // An applied photo is redrawn for the new size; otherwise this may be the camera that
            // showImage was waiting for.
            if (constellation.enabled) {
                constellation.updateImage(true);
            } else {
                applyImage();
            }
            // Lays the active UI model out for the new camera.
            getInputHandler().updateLayout(true);
            // The templates are drawn again for the new sizes.
            onChanged();
        }
    }

    /**
     * The constellation changed: both templates are drawn again on the next frame.
     */
    @Override
    public void onChanged() {
        scene.lockSide(1);
        scene.lockSide(2);
    }

    @Override
    public void onClick(Button component) {
        synchronized (scene) {
            final LoadedUi loadedUi = scene.uiManager.loadedUi;
            // Dispatches on the widget's layer id, the same ids that applyDescription uses.
            switch (((LayoutWidget) component).layer) {
                case 9: loadedUi.toggleDirection(); break;
                case 4: loadedUi.cycleSpeed(); break;
                case 10: loadedUi.toggleRotation(); break;
                case 13: loadedUi.cycleMirror(); break;
                // The settings button only opens or closes the panel and changes no setting, so it
                // returns before reapplying.
                case 20: loadedUi.toggleSettings(); return;
                // Other widgets are ignored.
                default: return;
            }
            // The toggle changed a button's geometryKey; reading the UI back and applying it
            // carries that change into the constellation.
            applyDescription(getPhotoDescription());
        }
    }

    /**
     * Called by the depth (11) and multiplicity (12) sliders.
     */
    public void onValueChanged(SliderWidget slider, float oldValue, float value) {
        synchronized (scene) {
            final FlyPhotoController constellation = scene.photoConstellation;
            // Any slider other than depth (11) sets the multiplicity.
            if (slider.layer == 11) {
                constellation.zoomLevel = value;
            } else {
                constellation.zoomOffset = value;
            }
            constellation.updateImage(false);
        }
    }

    public void randomize() {
        synchronized (scene) {
            // Only a loaded photo is randomized.
            if (state != STATE_LOADED) {
                return;
            }
            final PhotoDescription current = getPhotoDescription();
            // Keeps speed and the wallpaper time step; direction comes out 1 to 2, rotation and
            // mirror 1 to 3, mirror state 0 to 3, and the four target fractions fall in [0, 1).
            applyDescription(new PhotoDescription(1 + random.nextInt(2), current.speedId, 1 + random.nextInt(3),
                    1 + random.nextInt(3), random.nextInt(4), random.nextFloat(), random.nextFloat(),
                    random.nextFloat(), random.nextFloat(), random.nextFloat(), random.nextFloat(),
                    current.wallpaperTimeStep));
        }
    }

    public boolean hasCurrentPhoto() {
        // Needs a loaded photo and an id above 0; getPhotoId gives 0 when there is no task.
        return state == STATE_LOADED && getPhotoId() > 0;
    }

    public int getPhotoId() {
        return photoTask == null ? 0 : ((PhotoTaskBase) photoTask).getImageIdentifier();
    }

    public boolean isItemVisible(int itemId) {
        if (itemId == R.id.action_view_delete) {
            // Sample photos can't be deleted.
            return state == STATE_LOADED && !isSample;
        }
        return state == STATE_LOADED;
    }

    public final void deletePhoto() {
        // On success the screen closes; on failure it stays and shows an error toast.
        if (((PhotoGalleryManagerImpl) photoGalleryManager).deletePhoto(getPhotoId())) {
            finishing = true;
            activity.finish();
        } else {
            ((ToastNotifierImpl) toastManager).showToastFromResource(R.string.photo_delete_error, true);
        }
    }

    /**
     * Offers the still image and the three GIF qualities for sharing.
     */
    public void share() {
        // Sharing needs a loaded photo.
        if (state != STATE_LOADED) {
            return;
        }
        // The option order must match shareOptionListener: the image first, then the small, medium
        // and large GIF.
        new AlertDialog.Builder(activity.getContext())
                .setTitle(R.string.share_dialog_title)
                .setItems(new CharSequence[]{resources.getStringResource(R.string.share_option_image),
                        resources.getStringResource(R.string.share_option_gif_small),
                        resources.getStringResource(R.string.share_option_gif_medium),
                        resources.getStringResource(R.string.share_option_gif_large)}, shareOptionListener)
                .show();
    }

    public final void startImageExport() {
        // The state is set first, so rendered frames already reach the image export when it
        // starts.
        updateState(STATE_IMAGE_EXPORT);
        activity.setKeepScreenOn(true);
        ((ImageExportController) imageExport).startExport(activity.getContext());
    }

    public final void startGifExport(int quality) {
        final int duration;
        synchronized (scene) {
            final FlyPhotoController.FlyTimeline timeline = scene.photoConstellation.timeline;
            // One whole cycle of the animation.
            duration = (int) (timeline.getTotalDuration() * timeline.duration);
            // Rewinds the animation so the GIF begins at the start of the cycle; ControllerThread
            // then sets the progress from each frame that is added.
            scene.photoConstellation.setProgress(0f);
        }
        updateState(STATE_GIF_EXPORT);
        activity.setKeepScreenOn(true);
        ((GifExportController) gifExport).startExport(activity.getContext(), duration, quality);
    }

    /**
     * Save button of the GIF dialog: saves once the storage permission is granted.
     */
    public void onSaveClicked() {
        if (hasStoragePermission(REQUEST_GIF_SAVE)) {
            ((GifExportController) gifExport).saveGif();
        }
    }

    /**
     * Save button of the image dialog: saves once the storage permission is granted.
     */
    public void requestImageSave() {
        if (hasStoragePermission(REQUEST_IMAGE_SAVE)) {
            ((ImageExportController) imageExport).saveImage();
        }
    }

    /**
     * Returns true if storage may be written; otherwise asks for it under the request code, and
     * the activity resumes the save when it is granted.
     */
    public final boolean hasStoragePermission(int requestCode) {
        if (ContextCompat.checkSelfPermission(activity.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Records which save asked for the permission.
        pendingPermissionRequest = requestCode;
        // This call returns false at once, without waiting for the answer.
        activity.askPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return false;
    }

    public void setWallpaperFrameDelay(int frameDelay) {
        synchronized (scene) {
            // Under the lock because getPhotoDescription reads it there; the int delay is stored
            // as a float time step.
            wallpaperTimeStep = frameDelay;
        }
    }

    public void onWallpaperDialogDismissed() {
        activity.runOnUiThread(menuRefreshRunnable);
    }

    /**
     * Back leaves the settings panel first.
     */
    public boolean consumeBack() {
        synchronized (scene) {
            final LoadedUi loadedUi = scene.uiManager.loadedUi;
            // A settings button with geometryKey 2 means the panel is open; otherwise back goes to
            // the activity.
            if (state == STATE_LOADED && loadedUi.getButton(20).geometryKey == 2) {
                loadedUi.toggleSettings();
                return true;
            }
        }
        return false;
    }

    public Bundle saveState() {
        final Bundle bundle = new Bundle();
        // Only a loaded photo's settings are saved; otherwise the bundle stays empty and the
        // constructor falls back to the photo's own description.
        if (state == STATE_LOADED) {
            bundle.putString("photo_description", descriptionSerializer.serialize(getPhotoDescription()));
        }
        return bundle;
    }

    @Override
    public void onDismissed(DialogHandle dialogHandle) {
        dialogs.remove(dialogHandle);
    }

    @Override
    public void onPause() {
        // The exports are paused and the controller thread stopped before the base pauses.
        activity.dismissTooltip(false);
        ((GifExportController) gifExport).pauseExport();
        ((ImageExportController) imageExport).pauseExport();
        if (controllerThread != null) {
            // The interrupt wakes the thread from its sleep, and it returns.
            controllerThread.interrupt();
            controllerThread = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((GifExportController) gifExport).resumeExport();
        ((ImageExportController) imageExport).resumeExport();
        // Each resume starts a new thread, because a Thread that has ended can't be started again.
        controllerThread = new ControllerThread();
        controllerThread.start();
    }

    @Override
    public void onDestroy() {
        // Set first, so any runnable still queued on the UI thread does nothing.
        destroyed = true;
        finishing = true;
        // Iterates a copy, because onDismissed removes handles from dialogs while the loop may
        // still be running.
        for (DialogHandle dialog : new ArrayList<>(dialogs)) {
            ((AlertDialogHandle) dialog).dismiss();
        }
        ((GifExportController) gifExport).closeDialog();
        ((ImageExportController) imageExport).dismissDialog();
        wallpaperManager.dismissDialog();
        // A retained instance keeps the task; otherwise it is detached and cancelled without
        // interrupting it.
        if (photoTask != null && !instanceRetained) {
            ((PhotoTaskBase) photoTask).setListener(null);
            ((PhotoTaskBase) photoTask).cancel(false);
        }
        super.onDestroy();
    }

    /**
     * Advances the animation and the UI and hands captured frames to the running export.
     */
    public class ControllerThread extends Thread {

        @Override
        public void run() {
            // uptimeMillis doesn't jump when the wall clock is changed.
            long lastFrameTime = SystemClock.uptimeMillis();
            while (!isInterrupted()) {
                final long currentTime = SystemClock.uptimeMillis();
                // Clamped at 0, so a negative step can never rewind the animation.
                final long deltaTime = Math.max(0, currentTime - lastFrameTime);
                synchronized (scene) {
                    scene.uiManager.onTick(deltaTime);
                    // Only the loaded screen advances with time; during a GIF export the progress
                    // is set per frame instead.
                    if (state == STATE_LOADED) {
                        scene.photoConstellation.advance(deltaTime);
                    }
                }
                // state is read outside the lock, so an export can start or end between ticks.
                if (state == STATE_GIF_EXPORT) {
                    final GifExportController gifController = (GifExportController) gifExport;
                    // Each added frame moves the animation on by one frame of the GIF.
                    if (gifController.processFrame()) {
                        synchronized (scene) {
                            scene.photoConstellation.setProgress(
                                    gifController.frameIndex / (float) gifController.getFrameCount());
                        }
                    }
                } else if (state == STATE_IMAGE_EXPORT) {
                    ((ImageExportController) imageExport).processFrame();
                }
                try {
                    // sleep throws once the thread is interrupted and clears the interrupt flag,
                    // so isInterrupted would not see it; returning here ends the thread.
                    sleep(CONTROLLER_THREAD_SLEEP_MS);
                } catch (InterruptedException ignored) {
                    return;
                }
                // Taken before the work and the sleep, so the next delta covers both.
                lastFrameTime = currentTime;
            }
        }
    }
}
