/*
 * Implements GLSurfaceView's three callbacks, which run on the GL thread. onSurfaceCreated sets
 * fixed GL state, prepares the scene's graphics and allocates the frame buffers. onSurfaceChanged
 * builds a camera for the new size and hands it to every graphic. onDrawFrame draws each frame
 * buffer the scene accepts, then the screen, and can read the screen back. The listener and
 * receiver fields are guarded by this object's lock and only copied into locals, while scene work
 * and camera use sceneRoot's lock; listeners are called outside the scene lock.
 */
package render.surface;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import ads.loader.Callback;
import app.render.geometry.Geometry;
import app.render.gl.FrameBufferTexture;
import app.render.gl.Renderer;
import ui.scene.Camera;
import ui.scene.CameraListener;
import ui.scene.Node;
import ui.scene.SceneNode;

import java.util.LinkedHashSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a scene graph on the GL thread: the frame buffer passes the scene accepts, then the screen.
 */
public class SceneRenderer implements GLSurfaceView.Renderer {
    public final Node sceneRoot;
    public final float[] backgroundColor;
    public final boolean transparentBackground;
    public final boolean depthTest;
    public final boolean backfaceCulling;
    public final float clippingNear;
    public final float clippingFar;
    /**
     * Frame buffers offered to the scene before the screen pass, in this order.
     */
    public final FrameBufferTexture[] renderTextures;
    /**
     * Graphics of the scene, collected when the surface is created or changes size.
     */
    public final LinkedHashSet<Renderer<? extends Geometry>> graphics = new LinkedHashSet<>();
    public Callback<SceneRenderer> initializationListener;
    public CameraListener projectionListener;
    public FrameReceiver frameReceiver;
    /**
     * Camera of the current surface, null until the surface size is known.
     */
    public Camera camera;
    /**
     * True until the first size change after the surface was created.
     */
    public boolean surfaceCreated;

    /**
     * Creates the renderer.
     *
     * @param sceneRoot Root of the scene; a {@link SceneNode} for its graphics to be prepared.
     * @param backgroundColor Clear color, 4 components.
     * @param bTransparentBackground True to clear with zero alpha.
     * @param bDepthTest True to enable the depth test.
     * @param bBackfaceCulling True to cull back faces.
     * @param fClippingNear Near clipping plane of the camera.
     * @param fClippingFar Far clipping plane of the camera.
     * @param renderTextures Frame buffers drawn before the screen.
     */
    public SceneRenderer(Node sceneRoot, float[] backgroundColor, boolean bTransparentBackground,
                         boolean bDepthTest, boolean bBackfaceCulling, float fClippingNear,
                         float fClippingFar, FrameBufferTexture... renderTextures) {
        this.sceneRoot = sceneRoot;
        this.backgroundColor = backgroundColor;
        this.transparentBackground = bTransparentBackground;
        this.depthTest = bDepthTest;
        this.backfaceCulling = bBackfaceCulling;
        this.clippingNear = fClippingNear;
        this.clippingFar = fClippingFar;
        // A null varargs array becomes an empty one, so the loops over renderTextures need no null
        // check.
        this.renderTextures = renderTextures != null ? renderTextures : new FrameBufferTexture[0];
    }

    /**
     * Synchronized so that a listener set from another thread is seen by the GL thread, which
     * reads it under the same lock.
     */
    public synchronized void setInitializationListener(Callback<SceneRenderer> listener) {
        this.initializationListener = listener;
    }

    public synchronized void setProjectionParametersChangeListener(CameraListener listener) {
        this.projectionListener = listener;
    }

    public synchronized void setRenderedFrameReceiver(FrameReceiver receiver) {
        this.frameReceiver = receiver;
    }

    /**
     * Collects the graphics of the scene into {@link #graphics}.
     */
    public void collectGraphics() {
        // Cleared first so graphics holds only the current scene. Insertion order decides the
        // order of prepare and setProjection, and a renderer added twice is kept once.
        graphics.clear();
        // A root that is not a SceneNode leaves graphics empty, so nothing is prepared or
        // projected.
        if (sceneRoot instanceof SceneNode) {
            ((SceneNode<?, ?>) sceneRoot).collectGraphics(graphics);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        Callback<SceneRenderer> listener;
        synchronized (this) {
            listener = initializationListener;
        }
        // The listener runs first: it reads the device's GL limits that allocation checks.
        if (listener != null) {
            listener.onResult(this);
        }

        // With a transparent background the clear alpha is 0, whatever backgroundColor[3] holds.
        GLES20.glClearColor(backgroundColor[0], backgroundColor[1], backgroundColor[2],
                transparentBackground ? 0.0f : backgroundColor[3]);
        if (depthTest) {
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        } else {
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        }
        if (backfaceCulling) {
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            GLES20.glCullFace(GLES20.GL_BACK);
        } else {
            GLES20.glDisable(GLES20.GL_CULL_FACE);
        }

        // Holds sceneRoot's lock, as onSurfaceChanged and onDrawFrame also do, so preparation and
        // allocation never interleave with drawing or projection.
        synchronized (sceneRoot) {
            collectGraphics();
            for (Renderer<? extends Geometry> renderer : graphics) {
                renderer.prepare();
            }
            for (FrameBufferTexture texture : renderTextures) {
                texture.allocate();
            }
        }
        // Marks the next onSurfaceChanged as the first after creation; both callbacks run on the
        // GL thread, so no lock is taken.
        surfaceCreated = true;
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);

        // The height spans -1 to 1 and the width keeps the aspect ratio, centred on the origin.
        Camera camera = new Camera(clippingNear, clippingFar);
        camera.width = width;
        camera.height = height;
        camera.top = 1.0f;
        camera.bottom = -1.0f;
        // For a 1080 by 1920 surface, right is 0.5625 and left is -0.5625; a height of 0 falls
        // back to 1 instead of dividing by zero.
        camera.right = height > 0 ? (float) width / height : 1.0f;
        camera.left = -camera.right;

        synchronized (sceneRoot) {
            // Replaced under the scene lock because onDrawFrame reads camera under the same lock
            // for its viewport and read-back size.
            this.camera = camera;
            // Collected again so that a scene changed since creation still gets every current
            // renderer projected.
            collectGraphics();
            for (Renderer<? extends Geometry> renderer : graphics) {
                renderer.setProjection(camera);
            }
        }

        CameraListener listener;
        synchronized (this) {
            listener = projectionListener;
        }
        // Called outside the scene lock: listeners take their own locks before the scene's.
        boolean initialization = surfaceCreated;
        surfaceCreated = false;
        if (listener != null) {
            listener.notifyCameraChanged(camera, initialization);
        }
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        FrameReceiver receiver;
        synchronized (this) {
            // The receiver is read once per frame, so a receiver set meanwhile takes effect from
            // the next frame.
            receiver = frameReceiver;
        }
        // The depth buffer is cleared only when the depth test is on.
        int clearBits = GLES20.GL_COLOR_BUFFER_BIT | (depthTest ? GLES20.GL_DEPTH_BUFFER_BIT : 0);

        synchronized (sceneRoot) {
            for (FrameBufferTexture texture : renderTextures) {
                // The scene decides on every frame which frame buffers to draw; this code leaves
                // the rejected ones untouched.
                if (!sceneRoot.acceptsTexture(texture)) {
                    continue;
                }
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, texture.framebufferHandle);
                GLES20.glViewport(0, 0, texture.width, texture.height);
                GLES20.glClear(clearBits);
                sceneRoot.draw(null, texture);
                texture.unbindFramebuffer();
            }

            if (camera != null) {
                // Restores the screen viewport that the texture passes changed. Until
                // onSurfaceChanged has set camera, the viewport is left as it is.
                GLES20.glViewport(0, 0, camera.width, camera.height);
            }
            GLES20.glClear(clearBits);
            sceneRoot.draw(null, null);

            if (camera != null && receiver != null && receiver.wantsFrame()) {
                // glReadPixels fills the new buffer starting from the bottom row, which is why
                // PixelBuffer records a vertical flip.
                PixelBuffer frame = new PixelBuffer(camera.width, camera.height);
                GLES20.glReadPixels(0, 0, camera.width, camera.height, GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE, frame.buffer);
                receiver.onFrameRendered(frame);
            }

            // Called once per frame, after the screen pass and any read-back, while the scene lock
            // is still held.
            sceneRoot.release();
        }
    }
}
