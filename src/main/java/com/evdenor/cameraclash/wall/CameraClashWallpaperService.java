/*
 * Runs a live wallpaper in which each engine draws an OpenGL scene that shows a pair of photos
 * (outer and inner) loaded by a shared photo source. onCreate builds the shared components. Ticks
 * from TickDispatcher post redrawRunnable to the main handler, but it only starts a load once an
 * engine has called requestRedraw. A redraw pauses every engine (loading indicator on), recycles
 * the old pair and loads a new one on a background task. applyPhoto then stores the pair in
 * pendingPhoto and gives its description to each engine, which queues a SceneRefreshTask on its GL
 * thread to upload the bitmaps. Separate locks guard the components, the engine list, the photo
 * state and the redraw flag.
 */
package com.evdenor.cameraclash.wall;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import ads.loader.Callback;
import ads.loader.ParallelAsyncTask;
import app.device.AbstractDeviceInfo;
import app.device.DeviceInfo;
import app.device.DisplayDeviceInfo;
import ui.scene.Camera;
import ui.scene.CameraListener;
import ui.scene.SpriteFactory;
import app.render.geometry.GridGeometry;
import app.render.gl.ResourceBitmapTexture;
import app.render.gl.BlendPass;
import app.render.gl.FrameBufferTexture;
import app.render.gl.GeometryRenderPass;
import app.render.gl.MultiShaderRenderer;
import app.render.gl.ShaderProgram;
import app.render.gl.TextureRegion;
import render.textured.mesh.TexturedLayer;
import render.surface.SceneView;
import app.image.io.ApplicationDataProvider;
import app.image.io.DataProvider;
import app.image.io.FileManager;
import app.image.io.FileManagerImpl;
import app.image.io.OrientationHelper;
import app.image.io.ProviderFactory;
import app.log.Logger;
import app.log.NoOpLogger;
import app.photo.description.FilePhotoDescriptionStore;
import app.photo.description.ImagePair;
import app.photo.description.InternalWallpaperManager;
import app.photo.description.PhotoDescription;
import app.photo.description.PhotoDescriptionSerializer;
import app.photo.description.WallpaperManager;
import app.render.HueWheelControl;
import app.overlay.DirectionLayer;
import app.overlay.FlyPhotoController;
import app.overlay.IndexedLayer;
import app.overlay.OffsetLayer;
import app.overlay.OverlayLayer;
import app.overlay.SizedLayer;
import app.render.batch.ColoredSpriteBatch;
import app.render.batch.FieldGeometryBuilder;
import app.render.batch.PointGeometry;
import app.render.batch.TexturedSpriteBatch;
import app.gl.texture.BitmapTexture;
import app.gl.texture.draw.AlphaBlendDrawer;
import app.gl.texture.draw.BoardTemplateDrawer;
import app.gl.texture.draw.MixShaderProgram;
import app.gl.texture.draw.MixedTextureDrawer;
import app.gl.texture.draw.PhotoFrameRenderer;
import app.gl.texture.draw.SimpleTextureDrawer;
import app.callbacks.TickDispatcher;
import app.callbacks.TickListener;
import app.scene2.LoadingIndicatorLayer;
import app.scene2.LoadingScene;
import app.scene2.WallLayer;

import com.evdenor.corelibrary.scene.view.SceneGLSurfaceView;

import app.util.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CameraClashWallpaperService extends WallpaperService implements TickListener {
    /**
     * Photo pair currently shown by the engines, guarded by photoLock; its two bitmaps are
     * recycled when a redraw replaces it or the service is destroyed.
     */
    public ImagePair pendingPhoto;

    public WallLayer sceneComponent;

    public WallpaperManager photoSource;
    public DeviceInfo deviceInfo;

    public Handler handler;

    /**
     * engineListLock guards engines, componentLock the objects built in initComponents and the
     * handler, photoLock the photo and load state, and redrawLock redrawPending.
     */
    public final Object engineListLock = new Object();
    public final Object componentLock = new Object();
    public final Object photoLock = new Object();
    public final Object redrawLock = new Object();

    public Logger logger;

    /**
     * Set under photoLock in onDestroy; once true, applyPhoto and redrawRunnable do nothing, so a
     * load that finishes late cannot hand bitmaps to torn-down engines.
     */
    public boolean destroyed;

    /**
     * Set by the first requestRedraw and not cleared anywhere here; until it is set, ticks reach
     * redrawRunnable but start no load.
     */
    public boolean redrawPending;
    /**
     * True while a ModelLoadTask is in flight; cleared only in the non-skip branch of applyPhoto.
     */
    public boolean redrawQueued;
    /**
     * Set when a redraw arrives during a load, so applyPhoto throws that result away and starts
     * another load.
     */
    public boolean skipNextPhoto;
    /**
     * Decides whether each engine's GL view keeps its EGL context while paused.
     */
    public boolean highMemory;

    public FileManager fileManager;
    public DataProvider dataProvider;

    /**
     * Opaque black in RGBA, passed to every engine's view as the clear colour.
     */
    public final float[] backgroundColor = new float[]{0.0f, 0.0f, 0.0f, 1.0f};

    /**
     * Engines in creation order, guarded by engineListLock; other code iterates copies from
     * getEngines.
     */
    public final ArrayList<CameraEngine> engines = new ArrayList<CameraEngine>();

    /**
     * Reading under componentLock makes the values written in initComponents visible to other
     * threads, such as the background thread of ModelLoadTask that calls getPhotoSource.
     */
    public final Handler getHandler() {
        synchronized (componentLock) {
            return handler;
        }
    }

    public final WallpaperManager getPhotoSource() {
        synchronized (componentLock) {
            return photoSource;
        }
    }

    public final WallLayer getSceneComponent() {
        synchronized (componentLock) {
            return sceneComponent;
        }
    }

    public final DeviceInfo getDeviceInfo() {
        synchronized (componentLock) {
            return deviceInfo;
        }
    }

    /**
     * Builds the shared objects in dependency order: the logger feeds the file manager, both feed
     * the data provider, and those feed the device info, the scene component and the photo source.
     * Reordering these lines would pass an unset field to a constructor.
     */
    public final void initComponents() {
        synchronized (componentLock) {
            logger = new NoOpLogger();
            fileManager = new FileManagerImpl(logger);
            dataProvider = new ApplicationDataProvider(logger, this, fileManager);

            final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            deviceInfo = new DisplayDeviceInfo(windowManager, this, dataProvider);

            sceneComponent = new WallLayer(dataProvider, deviceInfo,
                    new FieldGeometryBuilder(deviceInfo));
            final PhotoDescriptionSerializer serializer = new PhotoDescriptionSerializer(
                    logger);
            final FilePhotoDescriptionStore descriptionStore = new FilePhotoDescriptionStore(
                    fileManager, serializer);
            final ProviderFactory providerFactory = new ProviderFactory();
            // The orientation helper comes from the factory and is only handed on to the photo
            // source.
            final OrientationHelper orientationHelper = providerFactory.createOrientationHelper(logger);
            photoSource = new InternalWallpaperManager(logger, this, dataProvider,
                    fileManager, descriptionStore, deviceInfo, orientationHelper);
            // The cast requires deviceInfo to be an AbstractDeviceInfo; any total memory of at
            // least 2000000000 as reported by getTotalMemory counts as high memory.
            highMemory = ((AbstractDeviceInfo) deviceInfo).getTotalMemory() >= 2000000000L;
        }
    }

    /**
     * A Handler made with the no-argument constructor binds to the calling thread's looper; called
     * from onCreate, it posts to the service's main thread.
     */
    public final void createHandler() {
        synchronized (componentLock) {
            handler = new Handler();
        }
    }

    public final boolean isRedrawPending() {
        synchronized (redrawLock) {
            return redrawPending;
        }
    }

    public final boolean isHighMemory() {
        synchronized (componentLock) {
            return highMemory;
        }
    }

    public CameraClashWallpaperService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler has to exist before the listener is added, because onTick posts through
        // getHandler.
        createHandler();
        initComponents();
        // Registration comes last, so a tick can only arrive after the handler and components are
        // ready.
        TickDispatcher.addListener(this);
    }

    @Override
    public Engine onCreateEngine() {
        // Each engine builds its own scene and GL view in its onCreate.
        return new CameraEngine();
    }

    @Override
    public void onDestroy() {
        // Removing the listener first stops ticks from posting new redraws during teardown.
        TickDispatcher.removeListener(this);
        synchronized (photoLock) {
            destroyed = true;

            // Pausing shows each engine's loading indicator and resets its constellation before
            // the bitmaps it displays are recycled.
            for (CameraEngine e : getEngines()) {
                e.pauseAnimation();
            }

            if (pendingPhoto != null) {
                pendingPhoto.outerImageData.bitmap.recycle();
                pendingPhoto.innerImageData.bitmap.recycle();
                pendingPhoto = null;
                // After recycling, an explicit collection is requested to reclaim the large photo
                // objects promptly.
                System.gc();
            }
        }
        super.onDestroy();
    }

    public final void unregisterEngine(CameraEngine engine) {
        synchronized (engineListLock) {
            engines.remove(engine);
        }
    }

    /**
     * Called from ModelLoadTask.onPostExecute with the loaded pair, or null. There are three
     * outcomes. If skipNextPhoto is set, the pair is recycled and a new load starts while
     * redrawQueued stays true. If the pair is null, the engines only resume animation. Otherwise
     * the pair becomes pendingPhoto and each engine receives its description.
     */
    public final void applyPhoto(ImagePair newPhotoToApply) {
        synchronized (photoLock) {
            if (!destroyed) {
                if (skipNextPhoto) {
                    // Another refresh was requested while loading; drop this photo and load again.
                    skipNextPhoto = false;

                    if (newPhotoToApply != null) {
                        newPhotoToApply.outerImageData.bitmap.recycle();
                        newPhotoToApply.innerImageData.bitmap.recycle();
                        System.gc();
                    }

                    new ModelLoadTask().executeParallel();
                } else {
                    // Clearing this lets the next redrawRunnable start a fresh load instead of
                    // only setting skipNextPhoto.
                    redrawQueued = false;
                    final ArrayList<CameraEngine> engines = getEngines();
                    // With no photo loaded, the engines hide the loading indicator again;
                    // pendingPhoto stays null, so later EngineUpdateTasks do nothing.
                    if (newPhotoToApply == null) {
                        for (CameraEngine e : engines) {
                            e.resumeAnimation();
                        }
                    } else {
                        // Stored before the engines are notified, because the SceneRefreshTask
                        // each engine queues reads the bitmaps from pendingPhoto.
                        pendingPhoto = newPhotoToApply;
                        for (CameraEngine e : engines) {
                            e.updatePhoto(newPhotoToApply.photoDescription);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a shallow copy. Callers can then call into engines, which take other locks, without
     * holding engineListLock, and a register or unregister during that loop cannot disturb the
     * iteration.
     */
    public final ArrayList<CameraEngine> getEngines() {
        synchronized (engineListLock) {
            //noinspection unchecked
            return (ArrayList<CameraEngine>) engines.clone();
        }
    }

    /**
     * The first call sets redrawPending and posts redrawRunnable, which starts the first load.
     * Every later call posts an EngineUpdateTask, which gives the already loaded photo to that one
     * engine. For example, if a preview engine reports its camera first, the load starts; when the
     * home-screen engine reports later, it gets the existing pendingPhoto without a new load.
     */
    public final void requestRedraw(CameraEngine engine) {
        synchronized (redrawLock) {
            if (redrawPending) {
                getHandler().post(new EngineUpdateTask(engine));
            } else {
                redrawPending = true;
                getHandler().post(redrawRunnable);
            }
        }
    }

    public final void registerEngine(CameraEngine engine) {
        synchronized (engineListLock) {
            // The contains check keeps an engine from appearing twice even if registerEngine is
            // called again for it.
            if (!engines.contains(engine)) {
                engines.add(engine);
            }
        }
    }

    /**
     * Each tick, for example from the refresh broadcast handled by WallpaperBroadcastReceiver,
     * posts a redraw to the main thread; redrawRunnable decides whether a load actually starts.
     */
    @Override
    public void onTick() {
        getHandler().post(redrawRunnable);
    }

    /**
     * Runs on the handler's thread and starts a photo load only if the service is alive and an
     * engine has requested a redraw.
     */
    public final Runnable redrawRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (photoLock) {
                if (!destroyed && isRedrawPending()) {
                    if (redrawQueued) {
                        // A load is already running; reload once it has finished.
                        skipNextPhoto = true;
                    } else {
                        // Marks a load in flight, pauses every engine so the loading indicator
                        // shows, releases the old pair, then starts the background load whose
                        // result returns through applyPhoto.
                        redrawQueued = true;
                        for (CameraEngine e : getEngines()) {
                            e.pauseAnimation();
                        }
                        if (pendingPhoto != null) {
                            pendingPhoto.outerImageData.bitmap.recycle();
                            pendingPhoto.innerImageData.bitmap.recycle();
                            pendingPhoto = null;
                            System.gc();
                        }
                        new ModelLoadTask().executeParallel();
                    }
                }
            }
        }
    };

    /**
     * doInBackground fetches the next pair away from the caller's thread, and onPostExecute passes
     * the result to applyPhoto; the cast requires the photo source to be the
     * InternalWallpaperManager built in initComponents.
     */
    public class ModelLoadTask extends ParallelAsyncTask<Void, Void, ImagePair> {
        @Override
        public ImagePair doInBackground(Void... params) {
            return ((InternalWallpaperManager) getPhotoSource()).getWallpaper();
        }

        @Override
        public void onPostExecute(ImagePair result) {
            applyPhoto(result);
        }
    }

    /**
     * Pushes the current photo's description to a single engine; if no photo has loaded yet, it
     * does nothing, and that engine is reached later through applyPhoto.
     */
    public class EngineUpdateTask implements Runnable {
        public final CameraEngine engine;

        public EngineUpdateTask(CameraEngine engine) {
            if (engine == null) {
                throw new IllegalArgumentException("engine cannot be null.");
            }
            this.engine = engine;
        }

        @Override
        public void run() {
            synchronized (photoLock) {
                if (pendingPhoto != null) {
                    engine.updatePhoto(pendingPhoto.photoDescription);
                }
            }
        }
    }

    /**
     * Queued on an engine's GL thread by updatePhoto to hand the current bitmaps to the
     * constellation: index 1 gets the outer image and index 2 the inner image.
     */
    public class SceneRefreshTask implements Runnable {
        public final LoadingScene sceneModel;

        public SceneRefreshTask(LoadingScene sceneModel) {
            if (sceneModel == null) {
                throw new IllegalArgumentException("sceneModel cannot be null.");
            }
            this.sceneModel = sceneModel;
        }

        @Override
        public void run() {
            // photoLock is taken before the scene lock, the same order that redrawRunnable and
            // applyPhoto use when they call engine methods that lock the scene.
            synchronized (photoLock) {
                if (pendingPhoto != null) {
                    synchronized (sceneModel) {
                        final FlyPhotoController photoControl =
                                sceneModel.constellation;
                        // The images are set only while the constellation is not enabled, the same
                        // state updatePhoto requires before it queues this task.
                        if (!photoControl.enabled) {
                            photoControl.setImage(1, pendingPhoto.outerImageData, false);
                            photoControl.setImage(2, pendingPhoto.innerImageData, false);
                        }
                    }
                }
            }
        }
    }

    public class CameraEngine
            extends Engine
            implements CameraListener, Callback<SceneView>, OverlayLayer.Callback {

        /**
         * Guards view, surfaceReady and destroyed. The scene itself is guarded by locking on
         * sceneModel.
         */
        public final Object engineLock = new Object();

        public EngineSurfaceView view;
        public LoadingScene sceneModel;

        /**
         * Becomes true on the first camera notification; updatePhoto ignores photos until then.
         */
        public boolean surfaceReady;
        public boolean destroyed;

        public final boolean isSurfaceReady() {
            synchronized (engineLock) {
                return surfaceReady;
            }
        }

        /**
         * After onDestroy has set destroyed and cleared view, queued actions are dropped instead
         * of reaching a null view.
         */
        public final void queueRender(Runnable action) {
            synchronized (engineLock) {
                if (!destroyed) {
                    view.queueEvent(action);
                }
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            // Passed to the constellation as its last constructor argument in negated form.
            final boolean isPreview = isPreview();

            final WallLayer sceneComponent = getSceneComponent();

            // These three programs are later handed together to the MultiShaderRenderer.
            final ShaderProgram boardTemplateProgram = sceneComponent.createDefaultShaderProgram();
            final ShaderProgram constellationProgram =
                    sceneComponent.createTexturedPointShaderProgram();
            final String finalFieldVertexShader = ((ApplicationDataProvider) sceneComponent.dataProvider)
                    .loadAssetText("shaders/board_field_surface.vert");
            final String finalFieldFragmentShader = ((ApplicationDataProvider) sceneComponent.dataProvider)
                    .loadAssetText("shaders/board_field_surface.frag");
            final MixShaderProgram finalFieldShaderProgram = new MixShaderProgram(
                    finalFieldVertexShader, finalFieldFragmentShader);

            /*
             * Loading texture.
             */
            final SpriteFactory.TextureIdentifier boardTemplateTextureIdentifier =
                    sceneComponent.selectClosestTextureIdentifier(sceneComponent.tiles);
            final ResourceBitmapTexture boardTemplateTexture = new ResourceBitmapTexture(
                    boardTemplateTextureIdentifier.textureId,
                    sceneComponent.dataProvider, sceneComponent.deviceInfoProvider);

            // The full bitmap size is needed to turn the tile's pixel rectangle into texture
            // coordinates; a missing resource throws.
            final Pair<Integer, Integer> textureSize = ((ApplicationDataProvider) sceneComponent.dataProvider)
                    .getBitmapDimensions(boardTemplateTextureIdentifier.textureId);
            if (textureSize == null) {
                throw new RuntimeException(new StringBuilder().
                        append("Unable to retrieve bitmap resource '").
                        append(boardTemplateTextureIdentifier.textureId).
                        append("'.").
                        toString());
            }

            // GL_ONE with GL_ONE_MINUS_SRC_ALPHA is the blend function for premultiplied-alpha
            // colours.
            final BlendPass loadingIndicatorBlendPass = new BlendPass(
                    false,
                    GLES20.GL_ONE,
                    GLES20.GL_ONE_MINUS_SRC_ALPHA);
            final TexturedLayer layer = new TexturedLayer(
                    Arrays.asList(new ShaderProgram[]{boardTemplateProgram}),
                    boardTemplateTexture, false);

            // A density variant with no rectangle in the tile set throws, because the indicator
            // has no texture region for it.
            final Rect tileRect = sceneComponent.tileSet.getTextureRectangle(
                    boardTemplateTextureIdentifier.variant);
            if (tileRect == null) {
                throw new IllegalArgumentException(String.format(Locale.US,
                        "loadingIndicatorTexturePrototype does not contain texture rectangle " +
                                "for density '%d'.", boardTemplateTextureIdentifier.variant));
            }

            // The on-screen size of the indicator region comes from the tile set's size scaled by
            // scaleToDensity.
            final int regionWidth = sceneComponent.scaleToDensity(sceneComponent.tileSet.width);
            final int regionHeight = sceneComponent.scaleToDensity(sceneComponent.tileSet.height);

            // Right and bottom are treated as inclusive pixels, hence the +1. For a tile with left
            // 0 and right 63 in a 256-pixel-wide bitmap, minU is 0/256 = 0 and maxU is 64/256 =
            // 0.25.
            final float minU = (float) tileRect.left / textureSize.first;
            final float maxU = (float) (tileRect.right + 1) / textureSize.first;
            final float minV = (float) tileRect.top / textureSize.second;
            final float maxV = (float) (tileRect.bottom + 1) / textureSize.second;

            final TextureRegion indicatorTexture = new TextureRegion(boardTemplateTexture, regionWidth,
                    regionHeight, minU, maxU, minV, maxV);
            final GeometryRenderPass loadingIndicatorRenderPass =
                    new GeometryRenderPass(indicatorTexture, boardTemplateProgram);

            // A 2x2 grid is a single quad, mapped to the same texture sub-rectangle as the region.
            final GridGeometry loadingIndicatorGeometry = new GridGeometry(2, 2,
                    indicatorTexture.minU, indicatorTexture.maxU,
                    indicatorTexture.minV, indicatorTexture.maxV);
            final HueWheelControl loadingIndicator = new HueWheelControl(1);
            loadingIndicator.graphics = loadingIndicatorRenderPass;
            loadingIndicator.geometry = loadingIndicatorGeometry;

            final LoadingIndicatorLayer loadingModel = new LoadingIndicatorLayer(
                    sceneComponent.deviceInfoProvider,
                    loadingIndicatorBlendPass,
                    loadingIndicator);
            loadingModel.graphics = layer;

            // Off-screen targets indexed 2 and 3, plus a screen-sized target for the final image;
            // notifyCameraChanged sizes them.
            final FrameBufferTexture secondImageTargetTexture =
                    sceneComponent.createTexture(2);
            final FrameBufferTexture firstImageTargetTexture =
                    sceneComponent.createTexture(3);
            final FrameBufferTexture finalTargetTexture = sceneComponent.createScreenTexture();

            /*
             * Initialize textures.
             */
            final BitmapTexture fieldOuterTexture = new BitmapTexture(true);
            final BitmapTexture fieldInnerTexture = new BitmapTexture(true);

            final SizedLayer outerSurface = new SizedLayer();
            final SizedLayer innerSurface = new SizedLayer();

            final IndexedLayer outerTemplate = new IndexedLayer(2);
            // The point geometry holds up to maxFieldsCount points, the builder's field limit.
            final PointGeometry firstImagePointGeometry = new PointGeometry(
                    ((FieldGeometryBuilder) sceneComponent.geometryBuilder).maxFieldsCount);
            outerTemplate.graphics = new BoardTemplateDrawer(constellationProgram,
                    fieldOuterTexture, outerTemplate);
            outerTemplate.geometry = firstImagePointGeometry;

            final IndexedLayer innerTemplate = new IndexedLayer(3);
            final PointGeometry secondImagePointGeometry = new PointGeometry(
                    ((FieldGeometryBuilder) sceneComponent.geometryBuilder).maxFieldsCount);
            innerTemplate.graphics = new BoardTemplateDrawer(constellationProgram,
                    fieldInnerTexture, innerTemplate);
            innerTemplate.geometry = secondImagePointGeometry;

            final DirectionLayer outerFieldSurface = new DirectionLayer();
            final int firstImageFieldsCount =
                    ((FieldGeometryBuilder) sceneComponent.geometryBuilder).maxFieldsCount;
            // Each field takes a quad of 4 vertices and 6 indices (two triangles); with 10 fields
            // this allocates 40 vertices and 60 indices.
            final ColoredSpriteBatch firstImagePointBatch =
                    new ColoredSpriteBatch(firstImageFieldsCount * 4, firstImageFieldsCount * 6);
            // The wiring is crossed: the outer field surface mixes the inner bitmap with the
            // second target, and the inner field surface mixes the outer bitmap with the first
            // target.
            outerFieldSurface.graphics =
                    new MixedTextureDrawer(finalFieldShaderProgram, fieldInnerTexture,
                            secondImageTargetTexture, outerFieldSurface);
            outerFieldSurface.geometry = firstImagePointBatch;

            final DirectionLayer innerFieldSurface = new DirectionLayer();
            final int secondImageFieldsCount =
                    ((FieldGeometryBuilder) sceneComponent.geometryBuilder).maxFieldsCount;
            final ColoredSpriteBatch secondImagePointBatch =
                    new ColoredSpriteBatch(secondImageFieldsCount * 4, secondImageFieldsCount * 6);
            innerFieldSurface.graphics = new MixedTextureDrawer(finalFieldShaderProgram,
                    fieldOuterTexture, firstImageTargetTexture, innerFieldSurface);
            innerFieldSurface.geometry = secondImagePointBatch;

            /*
             * Create partialAnimationLayer.
             */
            final OffsetLayer finalSurface = new OffsetLayer();
            // The final batch is sized by the geometry builder's maximum vertex and index counts
            // rather than by the field count.
            final TexturedSpriteBatch finalPartialBatch = new TexturedSpriteBatch(
                    sceneComponent.geometryBuilder.getMaxVertexCount(), sceneComponent.geometryBuilder.getMaxIndexCount());
            final SimpleTextureDrawer finalDrawer = new SimpleTextureDrawer(
                    boardTemplateProgram, finalTargetTexture);
            finalSurface.geometry = finalPartialBatch;
            finalSurface.graphics = finalDrawer;

            // The constellation owns every layer built above; the nulls leave those constructor
            // slots empty.
            final FlyPhotoController constellationLayer = new FlyPhotoController(
                    sceneComponent.geometryBuilder,
                    null,
                    sceneComponent.deviceInfoProvider,
                    outerSurface,
                    innerSurface,
                    outerTemplate,
                    innerTemplate,
                    outerFieldSurface,
                    innerFieldSurface,
                    finalSurface,
                    null,
                    null,
                    !isPreview);

            /*
             * Create final layer.
             */
            final GridGeometry outerSurfaceGeometry = new GridGeometry(2, 2, 0.0f, 1.0f, 0.0f, 1.0f);
            final AlphaBlendDrawer firstImageFinalDrawer = new AlphaBlendDrawer(
                    boardTemplateProgram, fieldOuterTexture, outerSurface);
            outerSurface.graphics = firstImageFinalDrawer;
            outerSurface.geometry = outerSurfaceGeometry;

            final GridGeometry innerSurfaceGeometry = new GridGeometry(2, 2, 0.0f, 1.0f, 0.0f, 1.0f);
            final AlphaBlendDrawer secondImageFinalDrawer = new AlphaBlendDrawer(
                    boardTemplateProgram, fieldInnerTexture, innerSurface);
            innerSurface.graphics = secondImageFinalDrawer;
            innerSurface.geometry = innerSurfaceGeometry;

            // The frame renderer takes both bitmaps and all three targets, so the constellation's
            // drawing can read the sources and write the intermediate and final images.
            final PhotoFrameRenderer photoFrameRenderer = new PhotoFrameRenderer(fieldOuterTexture,
                    fieldInnerTexture, secondImageTargetTexture, firstImageTargetTexture,
                    finalTargetTexture, null);
            constellationLayer.graphics = photoFrameRenderer;

            sceneModel = new LoadingScene(loadingModel, constellationLayer);

            // The renderer receives every program the scene's layers use.
            final MultiShaderRenderer renderer = new MultiShaderRenderer(
                    Arrays.asList(new ShaderProgram[]{boardTemplateProgram, constellationProgram,
                            finalFieldShaderProgram}),
                    true);
            sceneModel.graphics = renderer;
            // Registers this engine so the constellation's onChanged callback marks both images
            // pending.
            sceneModel.constellation.listener = this;

            /*
             * Create OpenGL view.
             */
            view = new EngineSurfaceView(CameraClashWallpaperService.this);
            // Initialization triggers onResult, and projection changes trigger
            // notifyCameraChanged.
            view.setInitializationListener(this);
            view.setProjectionParametersChangeListener(this);
            // Keeping the EGL context across pauses avoids reloading GL resources, so it is
            // enabled only on high-memory devices.
            if (isHighMemory()) {
                view.setPreserveEGLContextOnPause(true);
            }
            // Clip planes are 0.1 and 5000. The three render targets passed here are the ones
            // notifyCameraChanged resizes.
            view.setup(sceneModel, backgroundColor, false, false, false, 0.1f, 5000.0f,
                    constellationLayer.getFinalTexture(),
                    constellationLayer.getInnerTexture(),
                    constellationLayer.getOuterTexture());

            // Registration comes last, so applyPhoto and redrawRunnable only reach engines whose
            // scene and view are fully built.
            registerEngine(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            synchronized (engineLock) {
                // Calling onDetachedFromWindow on a GLSurfaceView ends its rendering thread; the
                // view is then cleared so later visibility changes skip it.
                view.detachView();
                view = null;
                synchronized (sceneModel) {
                    final LoadingScene scene = sceneModel;
                    final FlyPhotoController constellation = scene.constellation;
                    if (constellation != null) {
                        // Both layers are removed from the scene's children and their fields
                        // nulled, so the scene no longer draws or holds them.
                        scene.children.remove(constellation);
                        scene.constellation = null;
                    }
                    final LoadingIndicatorLayer loadingModel = scene.loadingModel;
                    if (loadingModel != null) {
                        scene.children.remove(loadingModel);
                        scene.loadingModel = null;
                    }
                }
                // With destroyed set, queueRender drops any SceneRefreshTask that arrives late;
                // the service is told last.
                destroyed = true;
            }
            unregisterEngine(this);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                                     float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(
                    xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);

            synchronized (sceneModel) {
                if (!sceneModel.isUnavailable()) {
                    final FlyPhotoController constellation = sceneModel.constellation;
                    if (constellation.showFinalSurface) {
                        // The launcher's horizontal offset is clamped to 0..1 (for example 1.2
                        // becomes 1.0) and stored even while the constellation is disabled, but it
                        // is only applied while enabled.
                        constellation.finalSurface.offset = MathUtils.clamp(xOffset, 0.0f, 1.0f);
                        if (constellation.enabled) {
                            constellation.finalSurface.applyOffset();
                        }
                    }
                }
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Both branches reset lastFrameTime to -1 and set stopped to match the visibility.
            // They then resume or pause the GL view, which starts or stops its rendering thread.
            if (visible) {
                synchronized (sceneModel) {
                    if (!sceneModel.isUnavailable()) {
                        sceneModel.lastFrameTime = -1L;
                        sceneModel.stopped = false;
                    }
                }
                // view is copied to a local because onDestroy may clear the field.
                final GLSurfaceView surfaceView = view;
                if (surfaceView != null) {
                    surfaceView.onResume();
                }
            } else {
                synchronized (sceneModel) {
                    if (!sceneModel.isUnavailable()) {
                        sceneModel.lastFrameTime = -1L;
                        sceneModel.stopped = true;
                    }
                }
                final GLSurfaceView surfaceView = view;
                if (surfaceView != null) {
                    surfaceView.onPause();
                }
            }
        }

        /**
         * Runs once the GL view reports initialization, letting the device info read texture size
         * limits.
         */
        @Override
        public void onResult(SceneView result) {
            ((AbstractDeviceInfo) getDeviceInfo()).initTextureSize();
        }

        /**
         * Called when the projection changes, starting with the first surface size. It marks the
         * surface ready, resizes the render targets and sets the final surface's centring by
         * orientation. It then asks the service for a photo and either lays out the scene afresh
         * or marks both images pending.
         */
        @Override
        public void notifyCameraChanged(Camera camera, boolean initialization) {
            synchronized (engineLock) {
                surfaceReady = true;
            }
            synchronized (sceneModel) {
                if (!sceneModel.isUnavailable()) {
                    final FlyPhotoController constellation = sceneModel.constellation;
                    int width = camera.width;
                    int height = camera.height;
                    constellation.getOuterTexture().setSize(width, height);
                    // The outer target keeps full size, while the final and inner targets are
                    // halved when halfResolution is on; for a 1080x1920 surface they become
                    // 540x960.
                    if (getSceneComponent().halfResolution) {
                        width /= 2;
                        height /= 2;
                    }
                    constellation.getFinalTexture().setSize(width, height);
                    constellation.getInnerTexture().setSize(width, height);

                    final FlyPhotoController orientedConstellation = sceneModel.constellation;
                    // In portrait the final surface follows the scroll offset, and in landscape it
                    // is centred.
                    if (camera.height > camera.width) {
                        if (orientedConstellation.showFinalSurface) {
                            final OffsetLayer offsetLayer = orientedConstellation.finalSurface;
                            offsetLayer.centered = false;
                            if (orientedConstellation.enabled) {
                                offsetLayer.applyOffset();
                            }
                        }
                    } else if (orientedConstellation.showFinalSurface) {
                        final OffsetLayer offsetLayer = orientedConstellation.finalSurface;
                        offsetLayer.centered = true;
                        if (orientedConstellation.enabled) {
                            offsetLayer.applyOffset();
                        }
                    }
                }
            }

            // Called outside the scene lock. It starts the first load, or gives this engine the
            // photo already loaded.
            requestRedraw(this);

            // The first notification lays out the loading indicator and the constellation image;
            // later size changes only mark images 1 and 2 pending.
            if (initialization) {
                synchronized (sceneModel) {
                    if (!this.sceneModel.isUnavailable()) {
                        this.sceneModel.loadingModel.updateLayout(true);
                        this.sceneModel.constellation.updateImage(true);
                    }
                }
            } else {
                synchronized (sceneModel) {
                    if (!sceneModel.isUnavailable()) {
                        sceneModel.markPending(1);
                        sceneModel.markPending(2);
                    }
                }
            }
        }

        /**
         * Shows the loading indicator and resets the constellation while a new photo loads.
         */
        public void pauseAnimation() {
            synchronized (sceneModel) {
                if (!sceneModel.isUnavailable()) {
                    sceneModel.loadingModel.enabled = true;
                    sceneModel.constellation.reset();
                }
            }
        }

        /**
         * Hides the loading indicator after a load that returned no photo.
         */
        public void resumeAnimation() {
            synchronized (sceneModel) {
                if (!sceneModel.isUnavailable()) {
                    sceneModel.loadingModel.enabled = false;
                    sceneModel.constellation.reset();
                }
            }
        }

        /**
         * Returns early if the surface is not ready yet, the scene is unavailable, or the
         * constellation is already enabled. Otherwise it hides the indicator, applies the
         * settings, and queues the bitmap upload on the GL thread.
         */
        public void updatePhoto(PhotoDescription photoDescription) {
            if (!isSurfaceReady()) {
                return;
            }
            synchronized (sceneModel) {
                if (sceneModel.isUnavailable()) {
                    return;
                }
                if (sceneModel.constellation.enabled) {
                    return;
                }
                sceneModel.loadingModel.enabled = false;
                applyPhotoDescription(photoDescription);

                // queueRender takes engineLock while the scene lock is held.
                queueRender(new SceneRefreshTask(sceneModel));
            }
        }

        @Override
        public void onChanged() {
            synchronized (sceneModel) {
                if (!sceneModel.isUnavailable()) {
                    sceneModel.markPending(1);
                    sceneModel.markPending(2);
                }
            }
        }

        /**
         * Maps the description's ids onto the constellation. A directionId of 1 means backward,
         * and any other value means forward. rotationId 1, 2 and 3 select modes 0, 2 and 1, and
         * mirrorId 1 to 3 selects modes 0 to 2. Any other rotation or mirror id throws
         * IllegalArgumentException, which propagates out through updatePhoto. depth and
         * multiplicity are clamped to 0..1, so a depth of 1.4 becomes a zoomLevel of 1.0.
         */
        public final void applyPhotoDescription(PhotoDescription photoDescription) {
            synchronized (sceneModel) {
                if (!sceneModel.isUnavailable()) {
                    final FlyPhotoController constellation =
                            sceneModel.constellation;
                    constellation.forward = photoDescription.directionId != 1;
                    constellation.setTimeStep(photoDescription.wallpaperTimeStep);
                    switch (photoDescription.rotationId) {
                        case 1: {
                            constellation.setRotationMode(0, true);
                            break;
                        }
                        case 2: {
                            constellation.setRotationMode(2, true);
                            break;
                        }
                        case 3: {
                            constellation.setRotationMode(1, true);
                            break;
                        }
                        default: {
                            throw new IllegalArgumentException(
                                    "photoDescription rotation is not valid.");
                        }
                    }
                    switch (photoDescription.mirrorId) {
                        case 1: {
                            constellation.setMirror(
                                    0,
                                    photoDescription.mirrorState, true);
                            break;
                        }
                        case 2: {
                            constellation.setMirror(
                                    1,
                                    photoDescription.mirrorState, true);
                            break;
                        }
                        case 3: {
                            constellation.setMirror(
                                    2,
                                    photoDescription.mirrorState, true);
                            break;
                        }
                        default: {
                            throw new IllegalArgumentException(
                                    "photoDescription mirror is not valid.");
                        }
                    }

                    constellation.zoomLevel = MathUtils.clamp(photoDescription.depth, 0.0f, 1.0f);
                    constellation.zoomOffset = MathUtils.clamp(photoDescription.multiplicity, 0.0f,
                            1.0f);

                    // Each target array supplies its first two values to setPartCorner for the
                    // outer and inner timeline parts.
                    constellation.setPartCorner(photoDescription.outerTarget[0],
                            photoDescription.outerTarget[1], constellation.timeline.outerPart);
                    constellation.setPartCorner(photoDescription.innerTarget[0],
                            photoDescription.innerTarget[1], constellation.timeline.innerPart);
                }
            }
        }

        /**
         * GL view bound to the wallpaper engine. getHolder returns the engine's surface holder, so
         * rendering goes to the wallpaper surface. detachView exposes the protected detach
         * callback to onDestroy.
         */
        public class EngineSurfaceView extends SceneGLSurfaceView {
            public EngineSurfaceView(Context context) {
                super(context);
            }

            public void detachView() {
                this.onDetachedFromWindow();
            }

            @Override
            public SurfaceHolder getHolder() {
                return CameraEngine.this.getSurfaceHolder();
            }
        }
    }
}
