package render.surface;

import android.view.View;

import ads.loader.Callback;
import app.render.gl.FrameBufferTexture;
import ui.scene.CameraListener;
import ui.scene.Node;

/**
 * A view that renders a scene graph with OpenGL ES 2.0.
 */
public interface SceneView {
    /**
     * Sets the listener called once the renderer has its GL surface.
     *
     * @param listener Listener, receives this view.
     */
    void setInitializationListener(Callback<SceneView> listener);

    /**
     * Sets the listener called whenever the camera changes with the surface size.
     *
     * @param listener Listener, or null.
     */
    void setProjectionParametersChangeListener(CameraListener listener);

    /**
     * Sets the receiver offered the pixels of each drawn frame.
     *
     * @param frameReceiver Receiver, or null.
     */
    void setRenderedFrameReceiver(FrameReceiver frameReceiver);

    /**
     * Prepares rendering of the scene. May be called only once.
     *
     * @param sceneRoot Root of the scene. Cannot be null.
     * @param backgroundColor Clear color, 4 components.
     * @param bTransparentBackground True if the surface is translucent.
     * @param bDepthTest True to enable the depth test.
     * @param bBackfaceCulling True to cull back faces.
     * @param fClippingNear Near clipping plane.
     * @param fClippingFar Far clipping plane.
     * @param renderTextures Frame buffers drawn before the screen, in this order.
     */
    void setup(Node sceneRoot, float[] backgroundColor, boolean bTransparentBackground, boolean bDepthTest,
               boolean bBackfaceCulling, float fClippingNear, float fClippingFar,
               FrameBufferTexture... renderTextures);

    /**
     * Requests a new frame.
     */
    void requestRender();

    /**
     * Pauses rendering.
     */
    void onPause();

    /**
     * Resumes rendering.
     */
    void onResume();

    /**
     * Sets the touch listener of the view.
     *
     * @param listener Listener.
     */
    void setOnTouchListener(View.OnTouchListener listener);
}
