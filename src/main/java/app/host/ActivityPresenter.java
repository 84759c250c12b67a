package app.host;

import android.view.MotionEvent;
import android.view.View;

import ads.loader.Callback;
import app.device.AbstractDeviceInfo;
import app.device.DeviceInfo;
import app.dialog.ToastNotifier;
import app.log.Logger;
import ui.scene.CameraListener;
import ui.scene.Node;
import app.render.ui.ButtonListener;
import app.render.ui.GestureHandler;
import render.surface.SceneView;

/**
 * Base presenter for a {@link GlActivity}.
 */
public abstract class ActivityPresenter<
    TActivity extends GlActivity,
    TScene extends Node>
    implements RenderLifecycle, CameraListener, Callback, View.OnTouchListener, ButtonListener {
  public final TActivity activity;
  public final Logger logger;
  public final DeviceInfo deviceInfoProvider;
  public final ToastNotifier toastManager;
  /**
   * The constructor guarantees length 4, and the array is passed to SceneView.setup.
   */
  public final float[] clearColor;
  public TScene scene;

  /**
   * Creates application.
   * @param activity The activity that hosts this presenter. Cannot be null.
   * @param logger The logger. Cannot be null.
   * @param deviceInfoProvider The device information provider. Cannot be null.
   * @param toastManager ToastMessage manager. Cannot be null.
   * @param clearColor Surface clear color. Not null, 4 elements.
   */
  public ActivityPresenter(TActivity activity,
                    Logger logger,
                    DeviceInfo deviceInfoProvider,
                    ToastNotifier toastManager,
                    float[] clearColor)
  {
    if (activity == null) {
      throw new IllegalArgumentException("activity cannot be null.");
    }

    if (logger == null) {
      throw new IllegalArgumentException("logger cannot be null.");
    }

    if (deviceInfoProvider == null) {
      throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
    }

    if (toastManager == null) {
      throw new IllegalArgumentException("toastManager cannot be null.");
    }

    if (clearColor == null || clearColor.length != 4) {
      throw new IllegalArgumentException("sceneViewClearColor has to be not null, 4 element array.");
    }

    this.logger = logger;
    this.activity = activity;
    this.deviceInfoProvider = deviceInfoProvider;
    this.toastManager = toastManager;
    this.clearColor = clearColor;
  }

  // region onResult
  /**
   * Initializes the device info.
   *
   * @param viewParameters Expected to be a {@link SceneView}.
   */
  @Override
  public void onResult(Object viewParameters) {
    // These casts throw ClassCastException if the argument is not a SceneView or the provider is
    // not an AbstractDeviceInfo.
    SceneView surface = (SceneView) viewParameters;

    ((AbstractDeviceInfo) deviceInfoProvider).initTextureSize();
  }
  // endregion

  // region onPause
  /**
   * Pauses the scene view.
   */
  public void onPause() {
    SceneView surfaceView = activity.getSceneView();

    surfaceView.requestRender();
    surfaceView.onPause();

    // Copied to a local so the null check and the lock use the same instance.
    TScene scene = this.scene;
    if (scene != null) {
      synchronized (scene) {
        // Locking on the scene serialises this check with onTouch, which holds the same monitor.
        if (getInputHandler().resetActiveItems()) {
          surfaceView.requestRender();
        }
      }
    }
  }
  // endregion

  // region onResume
  /**
   * Resumes the scene view and requests a render.
   */
  public void onResume() {
    SceneView surfaceView = activity.getSceneView();

    surfaceView.onResume();
    surfaceView.requestRender();
  }
  // endregion

  // region onTouch

  /**
   * Passes down, up, move and cancel events to the input handler, synchronized on the scene.
   *
   * @param v The view that triggered this call.
   * @param ev The event.
   */
  @Override
  public boolean onTouch(View v, MotionEvent ev) {
    int action = ev.getAction();

    // Only these four actions are handled, and the rest return false so the event is not consumed.
    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
        || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
      // There is no null check on scene, so a touch before setupScene assigns it throws
      // NullPointerException.
      synchronized (scene) {
        if (getInputHandler().onTouchEvent(ev)) {
          activity.getSceneView().requestRender();
        }
      }
      // Returns true even when the handler ignored the event, so later events of the gesture keep
      // arriving here.
      return true;
    }

    return false;
  }
  // endregion

  /**
   * Returns the input handler responsible for processing button and touch events.
   */
  public abstract GestureHandler getInputHandler();

  /**
   * Registers the listeners on the scene view and sets it up with the scene.
   */
  public void attachListeners() {
    SceneView surfaceView = activity.getSceneView();

    surfaceView.setInitializationListener(this);
    surfaceView.setProjectionParametersChangeListener(this);
    surfaceView.setOnTouchListener(this);
    // Passes the current scene, so setupScene must already have assigned it.
    surfaceView.setup(scene, clearColor, false, false, false, 0.1f, 5000.0f);
  }

  // region init
  @Override
  public void init() {
    // The order matters: the scene and input handler must exist before listeners attach and setup
    // receives the scene.
    setupScene();
    getInputHandler().setButtonListener(this);
    attachListeners();
  }
  // endregion

  // region setupScene abstract
  /**
   * Builds the scene; called from {@link #init()} before the listeners are attached.
   */
  public abstract void setupScene();
  // endregion
}
