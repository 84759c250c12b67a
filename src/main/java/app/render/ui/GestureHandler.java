/*
 * Combines a scene node with scale-gesture and double-tap callbacks, and adds widget lookup by
 * layer order, layout updates, button listener registration, touch-event handling and per-tick
 * updates.
 */
package app.render.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import ui.scene.Node;

public interface GestureHandler extends Node, ScaleGestureDetector.OnScaleGestureListener,
        GestureDetector.OnDoubleTapListener {
    public Widget getWidget(int layerOrder);
    public boolean resetActiveItems();
    public void updateLayout(boolean immediate);
    public void setButtonListener(ButtonListener buttonListener);
    public boolean onTouchEvent(MotionEvent event);
	/**
	 * Receives the time elapsed since the previous tick.
	 */
	public boolean onTick(long deltaTime);
}
