/*
 * Coordinates a fixed set of UI models of which one at a time is active, decided by the first
 * model whose SceneNode enabled flag is set. switchTo enables one model, lays it out immediately,
 * and disables the rest while resetting their active items. Gesture, tick, touch and layout calls
 * are forwarded only to the active model. Button listeners go to every model, and widget lookup
 * searches all models in array order.
 */
package app.render.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import app.render.geometry.Geometry;
import app.render.gl.Renderer;
import ui.scene.SceneNode;

public abstract class UiModelManager extends SceneNode<Geometry, Renderer<Geometry>>
    implements GestureHandler, ScaleGestureDetector.OnScaleGestureListener,
               GestureDetector.OnDoubleTapListener {
  /**
   * The models.
   */
  public final GestureHandler[] models;

  /**
   * Initializes a new instance of the UiModelManager class.
   *
   * @param uiModels
   *     The UI models to manage.
   */
  public UiModelManager(GestureHandler[] uiModels) {
    if ( uiModels == null ) {
      throw new IllegalArgumentException("uiModels cannot be null.");
    }
    // The caller's array is kept, not copied. Each element must also be a SceneNode, because the
    // enabled flag is read through a cast. An empty array makes every forwarded call throw.
    this.models = uiModels;
  }

  /**
   * Switches to the provided UI model.
   *
   * @param uiModel
   *     The UI model to switch to.
   */
  public void switchTo(GestureHandler uiModel) {
    if ( uiModel == null ) {
      throw new IllegalArgumentException("uiModel cannot be null.");
    }
    int modelCount = models.length;
    boolean found = false;
    for ( int i = 0; i < modelCount; i++ ) {
      // Matches by identity, not equals, so only the exact managed instance is found.
      if ( models[i] == uiModel ) {
        ((SceneNode)models[i]).enabled = true;
        // Passing true lays out the newly active model at once instead of animating it.
        models[i].updateLayout(true);
        found = true;
      } else {
        ((SceneNode)models[i]).enabled = false;
        models[i].resetActiveItems();
      }
    }
    if ( !found ) {
      // A model that is not in the array is rejected.
      throw new IllegalArgumentException("Unable to switch to provided UI model - it" +
                                         " is not managed by the manager.");
    }
  }

  @Override
  public boolean resetActiveItems() {
    return getActiveModel().resetActiveItems();
  }

  /**
   * Gets the UI model that is currently active.
   *
   * @return The UI model that is currently active.
   */
  public GestureHandler getActiveModel() {
    int modelCount = models.length;
    for ( int i = 0; i < modelCount; i++ ) {
      // The first enabled model in array order wins; after switchTo exactly one is enabled.
      if ( ((SceneNode)models[i]).enabled ) {
        return models[i];
      }
    }
    // Reached when no model is enabled, for example before any switchTo.
    throw new IllegalStateException("Unable to get the active UI model - no model" +
                                    " is included.");
  }

  @Override
  public boolean onDoubleTap(MotionEvent e) {
    return getActiveModel().onDoubleTap(e);
  }

  @Override
  public boolean onDoubleTapEvent(MotionEvent e) {
    return getActiveModel().onDoubleTapEvent(e);
  }

  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    return getActiveModel().onScale(detector);
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    return getActiveModel().onScaleBegin(detector);
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {
    getActiveModel().onScaleEnd(detector);
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    return getActiveModel().onSingleTapConfirmed(e);
  }

  @Override
  public void setButtonListener(ButtonListener buttonListener) {
    int modelCount = models.length;
    for ( int i = 0; i < modelCount; i++ ) {
      // Every model gets the listener, not only the active one, so it is already set after a
      // switch.
      models[i].setButtonListener(buttonListener);
    }
  }

  @Override
  public void updateLayout(boolean immediate) {
    getActiveModel().updateLayout(immediate);
  }

  @Override
  public boolean onTick(long elapsed) {
    return getActiveModel().onTick(elapsed);
  }

  @Override
  public boolean onTouchEvent(MotionEvent motionEvent) {
    return getActiveModel().onTouchEvent(motionEvent);
  }

  @Override
  public Widget getWidget(int key) {
    int modelCount = models.length;
    for ( int i = 0; i < modelCount; i++ ) {
      Widget widget = models[i].getWidget(key);
      // For a key shared by several models, the earliest model in the array wins.
      if ( widget != null ) {
        return widget;
      }
    }
    return null;
  }
}
