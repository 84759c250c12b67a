/*
 * Builds a scene renderer for a scene graph on a GL surface that uses OpenGL ES 2.0 and redraws
 * continuously. The projection listener and frame receiver can be set before or after setup: the
 * setters store them under the view's lock and forward them once the renderer exists, and setup
 * hands over any that were stored earlier. The renderer reports its initialization back to this
 * view, which relays it to the listener given by setInitializationListener.
 */
package com.evdenor.corelibrary.scene.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ads.loader.Callback;
import ads.loader.Tracker;
import ui.scene.CameraListener;
import ui.scene.Node;
import app.render.gl.FrameBufferTexture;
import render.surface.FrameReceiver;
import render.surface.SceneRenderer;
import render.surface.SceneView;

/**
 * Default implementation of SceneView.
 */
public class SceneGLSurfaceView extends GLSurfaceView implements SceneView, Callback {
    /**
     * Null until setup succeeds; once set, the setters forward listeners straight to it.
     */
    public SceneRenderer sceneRenderer;
    /**
     * Read and written only under the view's lock, so replacing the listener and dispatching to it
     * cannot interleave.
     */
    public Callback<SceneView> initializationListener;
    /**
     * Kept so that a listener set before setup can still reach the renderer created later.
     */
    public CameraListener projectionListener;

    /**
     * Constructor.
     *
     * @param context Context.
     */
    public SceneGLSurfaceView(Context context) {
        super(context);
    }

    /**
     * Constructor.
     *
     * @param context Context.
     * @param attrs Attribute set.
     */
    public SceneGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return super.onTrackballEvent(event);
    }

    public void setTrackBallEventListener(Tracker tracker) {

    }

    @Override
    public void requestRender() {

    }

    @Override
    public void setInitializationListener(Callback<SceneView> listener) {
        synchronized(this) {
            initializationListener = listener;
        }
    }

    /**
     * Called by the renderer once it is initialized.
     */
    @Override
    public void onResult(Object result) {
        // The cast throws ClassCastException if the result is anything other than a SceneRenderer.
        SceneRenderer renderer = (SceneRenderer) result;
        dispatchInitialized();
    }

    /**
     * Dispatches initialized event to the listener.
     */
    public void dispatchInitialized() {
        // The listener runs while the lock is held, so a setInitializationListener call on another
        // thread waits until it returns.
        synchronized(this) {
            if (initializationListener != null) {
                initializationListener.onResult(this);
            }
        }
    }

    @Override
    public void setup(Node sceneRoot, float[] backgroundColor, boolean bTransparentBackground, boolean bDepthTest, boolean bBackfaceCulling, float fClippingNear, float fClippingFar, FrameBufferTexture... renderTextures) {
        if (sceneRoot == null)
            throw new IllegalArgumentException("sceneRoot cannot be null.");

        // A non-null sceneRenderer marks the view as prepared. GLSurfaceView accepts setRenderer only
        // once, so setup may run only once.
        if (sceneRenderer != null)
            throw new IllegalStateException("Rendering is already prepared.");

        if (backgroundColor == null)
            throw new IllegalArgumentException("clearColor cannot be null.");

        if (backgroundColor.length != 4)
            throw new IllegalArgumentException("clearColor color has to have length of 4.");

        ActivityManager activityManager
                = (ActivityManager) this.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits and the minor in its lower
        // 16, so 0x20000 is 2.0: a 3.0 device (0x30000) passes and a 1.1 device (0x10001) fails.
        boolean bEs20Supported = (configurationInfo.reqGlEsVersion >= 0x20000);

        if (!bEs20Supported)
            throw new RuntimeException("Unable to initialize GL surface view - ES 2.0 not supproted");

        // Must come before setRenderer, because GLSurfaceView fixes the context version once a
        // renderer is set.
        this.setEGLContextClientVersion(2);

        // Every check above throws before sceneRenderer is assigned, so a rejected call leaves the
        // view unprepared.
        SceneRenderer renderer = new SceneRenderer(sceneRoot, backgroundColor, bTransparentBackground, bDepthTest, bBackfaceCulling, fClippingNear, fClippingFar, renderTextures);
        sceneRenderer = renderer;
        // The renderer calls onResult on this view once it is initialized.
        renderer.setInitializationListener(this);

        // Listeners stored by the setters before setup are handed to the new renderer here. Later
        // calls are forwarded by the setters once sceneRenderer is set.
        synchronized (this) {
            renderer.setProjectionParametersChangeListener(projectionListener);
            renderer.setRenderedFrameReceiver(renderedFrameReceiver);
        }

        this.setRenderer(renderer);
        // In continuous mode frames are drawn repeatedly without explicit render requests.
        this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void setProjectionParametersChangeListener(CameraListener listener) {
        synchronized(this) {
            projectionListener = listener;

            // Before setup the listener is only stored; setup passes it on.
            if (sceneRenderer != null) {
                sceneRenderer.setProjectionParametersChangeListener(projectionListener);
            }
        }
    }

    /**
     * Follows the same store-then-forward rule as projectionListener.
     */
    public FrameReceiver renderedFrameReceiver;

    @Override
    public void setRenderedFrameReceiver(FrameReceiver frameReceiver) {
        synchronized(this) {
            renderedFrameReceiver = frameReceiver;

            if (sceneRenderer != null)
                sceneRenderer.setRenderedFrameReceiver(renderedFrameReceiver);
        }
    }
}
