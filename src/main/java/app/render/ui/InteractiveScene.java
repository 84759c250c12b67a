/*
 * Keeps a scene of on-screen widgets (buttons, sliders, timed images and general layout elements),
 * lays them out from the current camera and turns touch events into button presses, clicks and
 * slider drags. Each add method files a widget by its layer id both in a per-kind SparseArray and
 * in the shared elements map, and attaches it under one of four child layer nodes. updateLayout
 * and onTick walk the shared map, while onTouchEvent walks only buttons and sliders. Touch input
 * does nothing until graphics.projectionParameters is set, and a gesture runs down, then moves,
 * then up. resetActiveItems clears pressed and dragging state between gestures.
 */
package app.render.ui;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import app.device.DeviceInfo;
import ui.scene.Camera;
import ui.scene.SceneNode;
import app.render.geometry.Geometry;
import app.render.gl.Renderer;
import render.textured.mesh.TexturedMeshNode;

/**
 * Subclasses supply resolveElement, which maps each element id to its layout for a given camera;
 * the rest of the input and layout handling is done here.
 */
public abstract class InteractiveScene<TGraphics extends TexturedMeshNode> extends SceneNode<Geometry, TGraphics>
        implements GestureHandler {

    public final DeviceInfo deviceInfo;
    public final SceneNode<Geometry, Renderer<Geometry>> buttonLayer;
    public final SceneNode<Geometry, Renderer<Geometry>> sliderLayer;
    public final SceneNode<Geometry, Renderer<Geometry>> elementLayer;
    public final SceneNode<Geometry, Renderer<Geometry>> imageLayer;
    /**
     * Keyed by each widget's layer id, which must be unique across all four kinds because every
     * add method checks the shared elements map first.
     */
    public final SparseArray<ToggleButton> buttons = new SparseArray<ToggleButton>();
    public final SparseArray<SliderWidget> sliders = new SparseArray<SliderWidget>();
    public final SparseArray<TimedWidget> images = new SparseArray<TimedWidget>();
    public ButtonListener listener;
    /**
     * Passed unchanged to every element's applyLayout; this class never reads it otherwise.
     */
    public int orientation = 0;
    /**
     * Holds every widget added by any add method, so a button, slider or image appears both here
     * and in its own map.
     */
    public final SparseArray<LayoutWidget<? extends Geometry,? extends Renderer<? extends Geometry>>> elements = new SparseArray<>();
    /**
     * Scratch buffer that each unproject call overwrites; only indexes 0 and 1 are read, as world
     * x and y for button hit tests.
     */
    public float[] touchPoint = new float[4];
    public static float defaultScale = 2f;

    /**
     * The element layer is always the first child; sliderHasPriority only decides where the image
     * layer falls relative to the slider and button layers.
     */
    public InteractiveScene(DeviceInfo deviceInfo, Renderer<Geometry> graphics, boolean sliderHasPriority) {
        // add layers
        SceneNode<Geometry, Renderer<Geometry>> imageLayer = new SceneNode<Geometry, Renderer<Geometry>>();
        SceneNode<Geometry, Renderer<Geometry>> buttonLayer = new SceneNode<Geometry, Renderer<Geometry>>();
        SceneNode<Geometry, Renderer<Geometry>> sliderLayer = new SceneNode<Geometry, Renderer<Geometry>>();
        SceneNode<Geometry, Renderer<Geometry>> elementLayer = new SceneNode<Geometry, Renderer<Geometry>>();

        // initialize device info provider
        if (deviceInfo == null) throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
        // The null check runs after the layer nodes are built, so a null deviceInfo throws before
        // any field is assigned.
        this.deviceInfo = deviceInfo;

        this.elementLayer = elementLayer;
        this.buttonLayer = buttonLayer;
        this.sliderLayer = sliderLayer;
        this.imageLayer = imageLayer;
        children.add(this.elementLayer);

        if (sliderHasPriority) {
            children.add(this.sliderLayer);
            children.add(this.buttonLayer);
            children.add(this.imageLayer);
        } else {
            children.add(this.imageLayer);
            children.add(this.sliderLayer);
            children.add(this.buttonLayer);
        }

        // set up graphics
        if (graphics != null) {
            this.imageLayer.graphics = graphics;
            this.sliderLayer.graphics = graphics;
            this.buttonLayer.graphics = graphics;
        }
    }

    public void addButton(ToggleButton button) {
        if (button == null) throw new IllegalArgumentException("button cannot be null.");
        int id = button.layer;
        // The id check runs against elements, not buttons, so a button cannot reuse the id of an
        // existing slider, image or element.
        if (this.elements.get(id) != null) throw new IllegalArgumentException("Unable to add a button - element with id '" + id + "' already exists.");

        this.buttons.put(id, button);
        this.elements.put(id, button);
        this.buttonLayer.children.add(button);
    }

    /**
     * Returns null when no button has this id, including when the id belongs to another kind of
     * widget.
     */
    public ToggleButton getButton(int id) {
        return buttons.get(id);
    }

    public TimedWidget getImage(int id) {
        return images.get(id);
    }

    /**
     * Same lookup as getButton, widened to Button.
     */
    public Button findButton(int id) {
        return buttons.get(id);
    }


    /**
     * Only buttons and sliders are switched; images and plain elements keep their state, and
     * presses or drags already in progress are not cleared.
     */
    public void setInteractive(boolean isInteractive) {
        for (int i = 0; i < buttons.size(); i++) {
            ToggleButton tb = buttons.valueAt(i);
            tb.interactive = isInteractive;
        }
        for (int i = 0; i < sliders.size(); i++) {
            SliderWidget slider = sliders.valueAt(i);
            slider.sliderEnabled = isInteractive;
        }

    }
    @Override
    public boolean resetActiveItems() {
        // look for any active items (state 1 = pressed) and reset them
        boolean hasActiveItem = false;
        for (int i = 0; i < buttons.size(); i++) {
            ToggleButton tb = buttons.valueAt(i);
            if (tb.state == 1) {
                tb.state = 0;
                hasActiveItem = true;
            }
        }
        for (int i = 0; i < sliders.size(); i++) {
            SliderWidget slider = sliders.valueAt(i);
            boolean isActive = slider.dragState != 0;
            if (isActive) slider.dragState = 0;
            hasActiveItem |= isActive;
        }
        return hasActiveItem;
    }

    /**
     * Returning null leaves that element's current layout in place during updateLayout.
     */
    public abstract LayoutDescriptor resolveElement(int id, Camera camera);

    /**
     * Plain elements go only into the shared map, so they take part in layout and ticking but
     * never in hit testing.
     */
    public void addElement(LayoutWidget<? extends Geometry,? extends  Renderer<? extends Geometry>> element) {
        if (element == null) throw new IllegalArgumentException("element cannot be null.");
        int id = element.layer;
        if (this.elements.get(id) != null) throw new IllegalArgumentException("Unable to add an element - element with id '" + id + "' already exists.");

        this.elements.put(id, element);
        this.elementLayer.children.add(element);
    }

    public void addImage(TimedWidget image) {
        if (image == null) throw new IllegalArgumentException("image cannot be null.");
        int id = image.layer;
        if (this.elements.get(id) != null) throw new IllegalArgumentException("Unable to add an image - element with id '" + id + "' already exists.");

        this.images.put(id, image);
        this.elements.put(id, image);
        this.imageLayer.children.add(image);
    }

    public void addSlider(SliderWidget slider) {
        if (slider == null) throw new IllegalArgumentException("slider cannot be null.");
        int id = slider.layer;
        if (this.elements.get(id) != null) throw new IllegalArgumentException("Unable to add a slider - element with id '" + id + "' already exists.");

        this.sliders.put(id, slider);
        this.elements.put(id, slider);
        this.sliderLayer.children.add(slider);
    }

    @Override
    public void setButtonListener(ButtonListener listener) {
        this.listener = listener;
    }
    @Override
    public Widget getWidget(int id) {
        return sliders.get(id);
    }
    @Override
    public void updateLayout(boolean immediate) {
        // Without a camera nothing is laid out; the method simply returns and can be called again
        // later.
        Camera parameters = graphics.projectionParameters;
        if (parameters == null) return;

        // create layout descriptor
        for (int i = 0; i < elements.size(); i++) {
            int uid = elements.keyAt(i);
            LayoutDescriptor descriptor = resolveElement(uid, parameters);
            if (descriptor == null) continue;

            LayoutWidget<?,?> element = elements.valueAt(i);
            element.applyLayout(descriptor, graphics, orientation, immediate, deviceInfo);
        }
        // Every slider gets the scene's graphics here, and onTouchEvent skips any slider whose
        // uiGraphics or its projection is still null, so sliders ignore touches until this has run
        // with a camera.
        for (int i = 0; i < sliders.size(); i++) {
            SliderWidget item = sliders.valueAt(i);
            item.setUiGraphics(graphics);
        }
    }


    @Override
    public boolean onTick(long deltaTime) {
        boolean updated = false;

        for (int i = 0; i < elements.size(); i++) {
            LayoutWidget<?,?> element = elements.valueAt(i);
            if (!element.enabled) continue;

            if (element.advance(deltaTime) && element.visible) updated = true;
        }
        return updated;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) throw new IllegalArgumentException("motionEvent cannot be null.");
        boolean hasEvent = false;

        // only process interactions once the projection is known
        Camera parameters = graphics.projectionParameters;
        if (parameters != null) {
            // getAction is compared without masking, so only the plain ACTION_DOWN, ACTION_MOVE
            // and ACTION_UP values match; any other action leaves hasEvent false and changes
            // nothing.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Starting a press first clears any press or drag left over from an earlier
                    // gesture. That counts as handled, but still lets a slider take the press.
                    final boolean cleared = resetActiveItems();
                    // Only the first visible, enabled and interactive button whose hit test passes
                    // is pressed; later buttons are not checked.
                    graphics.unproject(motionEvent.getX(), motionEvent.getY(), 0.1f, touchPoint);
                    for (int i = 0; i < buttons.size(); i++) {
                        ToggleButton button = buttons.valueAt(i);
                        if (!button.visible || !button.enabled || !button.interactive) continue;

                        if (button.hitTest(touchPoint[0], touchPoint[1])) {
                            button.state = 1;
                            hasEvent = true;
                            break; // stop searching
                        }
                    }
                    // Sliders are only checked when no button took the press.
                    if (!hasEvent) {
                    // look for a hit test
                    for (int i = 0; i < sliders.size(); i++) {
                        SliderWidget seekBar = sliders.valueAt(i);
                        TexturedMeshNode g = seekBar.uiGraphics;
                        Camera pp = g != null ? g.projectionParameters : null;
                        // A slider already dragging is skipped, although resetActiveItems above
                        // has just set every dragState back to zero.
                        if (!seekBar.sliderEnabled || seekBar.dragState != 0 || g == null || pp == null)
                            continue;

                        // start of drag operation
                        seekBar.mapToWorld(motionEvent.getX(), motionEvent.getY());
                        float x = seekBar.worldPoint[0];
                        float y = seekBar.worldPoint[1];
                        // check within bounds
                        if (x >= seekBar.startX && x <= seekBar.endX && y >= seekBar.endY && y <= seekBar.startY) {
                            seekBar.dragOffset = 0;
                            seekBar.updateValue(seekBar.getProgressAt(seekBar.worldPoint[0], seekBar.worldPoint[1]));
                            hasEvent = true;
                        }

                        // check if this was caused by a down event on the head
                        float x2 = seekBar.worldPoint[0];
                        float y2 = seekBar.worldPoint[1];
                        float w = 0f, h = 0f;
                        // orientations 2 and 3 run the track vertically
                        if (seekBar.orientation == 2 || seekBar.orientation == 3) {
                            w = seekBar.headSprite.scale[1];
                            h = seekBar.headSprite.scale[0] * 1.5f;// widened hit area along the track
                        } else {
                            w = seekBar.headSprite.scale[0] * 1.5f;// widened hit area along the track
                            h = seekBar.headSprite.scale[1];
                        }
                        float x1 = seekBar.headSprite.position[0];// head position
                        float y1 = seekBar.headSprite.position[1];
                        boolean inX = (x2 > x1 - w / 2 && x2 < x1 + w / 2);
                        boolean inY = (y2 > y1 - h / 2 && y2 < y1 + h / 2);
                        if (inX && inY) {
                            // dragOffset records how far the touch sits from the head's centre
                            // along the track axis, y for orientations 2 and 3 and x otherwise.
                            if (seekBar.orientation == 2 || seekBar.orientation == 3)
                                seekBar.dragOffset = seekBar.worldPoint[1] - seekBar.headSprite.position[1];
                            else
                                seekBar.dragOffset = seekBar.worldPoint[0] - seekBar.headSprite.position[0];
                            seekBar.dragState = 1; // start drag operation
                            hasEvent = true;
                        }

                        // The first slider that either jumped its value or started a drag ends the
                        // search.
                        if (hasEvent) break; // stop searching
                    }
                    }
                    // Clearing leftover state marks the event handled even when the new press hits
                    // nothing.
                    if (cleared) hasEvent = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // map the touch into world coordinates
                    graphics.unproject(motionEvent.getX(), motionEvent.getY(), 0.1f, touchPoint);
                    // look for a button for change in state
                    for (int i = 0; i < buttons.size(); i++) {
                        ToggleButton button = buttons.valueAt(i);
                        // The moving finger cancels a press as soon as it leaves the button, and
                        // this check skips visibility, enabled and interactive flags.
                        if (button.state != 1) continue;

                        if (!button.hitTest(touchPoint[0], touchPoint[1])) {
                            button.reset();
                            hasEvent = true;
                        }
                    }

                    // move slider
                    for (int i = 0; i < sliders.size(); i++) {
                        SliderWidget seekBar = sliders.valueAt(i);
                        // Only a drag that began on the head follows the finger; a value jump from
                        // a track press does not.
                        if (seekBar.dragState == 1) {
                            // continue drag operation
                            seekBar.mapToWorld(motionEvent.getX(), motionEvent.getY());
                            float newValue = seekBar.getProgressAt(seekBar.worldPoint[0], seekBar.worldPoint[1]);
                            // Processing stops at the first slider whose value changed, and a move
                            // that leaves the value the same does not count as handled.
                            if (seekBar.updateValue(newValue)) {
                                hasEvent = true;
                                break; // stop processing the message
                            }
                        }
                    }

                    break;

                case MotionEvent.ACTION_UP:

                    // map the touch into world coordinates
                    graphics.unproject(motionEvent.getX(), motionEvent.getY(), 0.1f, touchPoint);

                    // iterate buttons
                    for (int i = 0; i < buttons.size(); i++) {
                        ToggleButton button = buttons.valueAt(i);
                        // A click needs the button to have been pressed on ACTION_DOWN and to
                        // still pass its hit test where the finger lifts.
                        if (button.state != 1 || !button.visible || !button.enabled || !button.interactive)
                            continue;

                        if (button.hitTest(touchPoint[0], touchPoint[1])) {
                            // The press counts as handled even when no listener is set.
                            if (this.listener != null) this.listener.onClick(button);
                            hasEvent = true;
                            break; // stop searching
                        }
                    }

                    // reset active items
                    if (resetActiveItems()) hasEvent = true;
                    break;
            }
        }
        return hasEvent;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

    }
}
