/*
 * Builds a control scene from five toggle buttons, a panel and two sliders, checking each for null
 * and for a fixed layer id before any is added. The constructor sizes the panel from display
 * density and the direction button's height, splits the screen width between the sliders, and
 * applies the settings button's state through updateVisibility. Each toggle or cycle method moves
 * one button's geometryKey through a fixed sequence and throws on any value outside it.
 * toggleSettings re-runs updateVisibility, so settings state 2 shows the other controls and any
 * other state hides them.
 */
package app.export.ui;

import android.util.SparseArray;
import app.device.AbstractDeviceInfo;
import app.device.DeviceInfo;
import app.render.geometry.Geometry;
import app.render.gl.Renderer;
import app.render.ui.InteractiveScene;
import app.render.ui.LayoutDescriptor;
import app.render.ui.RotatingButton;
import app.render.ui.SizedWidget;
import app.render.ui.SliderWidget;
import app.render.ui.ToggleButton;
import render.textured.mesh.TexturedMeshNode;
import ui.scene.Camera;

public class LoadedUi
        extends InteractiveScene<TexturedMeshNode>
        implements LoadedUiState {

    // Layout descriptors by element identifier.
    public static float marginDp = 2;
    /**
     * Converted to pixels in the constructor by multiplying by display density and truncating; 40
     * dp at density 2.5 gives 100 px.
     */
    public static float gapDp = 40;
    /**
     * Keys are the layer ids the constructor demands: 9 direction, 4 speed, 10 rotation, 13
     * mirror, 20 settings and 2 panel. The sliders, ids 11 and 12, have no entry, so
     * resolveElement returns null for them; their placement comes from setInsets in the
     * constructor.
     */
    public SparseArray<LayoutDescriptor> states = new SparseArray<LayoutDescriptor>() {
        {
            put(9, new LayoutDescriptor(
                    1,
                    9,
                    marginDp,
                    marginDp, true, true));
            // Speed and mirror entries pass fractions in the third position, 2/7 (about 0.286) and
            // 5/7 (about 0.714), where other entries pass a dp value, and false in the fifth.
            put(4, new LayoutDescriptor(
                    4,
                    9,
                    2f / 7f,
                    marginDp, false, true));
            put(10, new LayoutDescriptor(
                    2,
                    9,
                    0,
                    marginDp, true, true));
            put(13, new LayoutDescriptor(
                    4,
                    9,
                    5f / 7f,
                    marginDp, false, true));
            put(20, new LayoutDescriptor(
                    3,
                    9,
                    marginDp,
                    marginDp, true, true));
            put(2, new LayoutDescriptor(
                    1,
                    9,
                    0,
                    -1, true, true));
        }
    };

    public LoadedUi(
            DeviceInfo deviceInfo,
            Renderer<Geometry> renderer,
            ToggleButton directionSwitchButton,
            ToggleButton speedSwitchButton,
            ToggleButton rotationSwitchButton,
            ToggleButton mirrorButtonSwitch,
            ToggleButton settingsButton,
            SizedWidget panel,
            SliderWidget depthSlider,
            SliderWidget multiplicitySlider) {
        // Every control is checked before anything is added, so a null or a wrong layer id throws
        // IllegalArgumentException and leaves the scene without widgets.
        super(deviceInfo, renderer, false);
        if (directionSwitchButton == null)
            throw new IllegalArgumentException("directionSwitchButton cannot be null.");
        if (directionSwitchButton.layer != 9)
            throw new IllegalArgumentException("directionSwitchButton has invalid identifier.");
        if (speedSwitchButton == null)
            throw new IllegalArgumentException("speedSwitchButton cannot be null.");
        if (speedSwitchButton.layer != 4)
            throw new IllegalArgumentException("speedSwitchButton has invalid identifier.");
        if (rotationSwitchButton == null)
            throw new IllegalArgumentException("rotationSwitchButton cannot be null.");
        if (rotationSwitchButton.layer != 10)
            throw new IllegalArgumentException("rotationSwitchButton has invalid identifier.");
        if (mirrorButtonSwitch == null)
            throw new IllegalArgumentException("mirrorButtonSwitch cannot be null.");
        if (mirrorButtonSwitch.layer != 13)
            throw new IllegalArgumentException("mirrorButtonSwitch has invalid identifier.");
        if (settingsButton == null)
            throw new IllegalArgumentException("settingsButton cannot be null.");
        if (settingsButton.layer != 20)
            throw new IllegalArgumentException("settingsButton has invalid identifier.");
        if (panel == null)
            throw new IllegalArgumentException("panel cannot be null.");
        if (panel.layer != 2)
            throw new IllegalArgumentException("panel has invalid identifier.");
        if (depthSlider == null)
            throw new IllegalArgumentException("depthSlider cannot be null.");
        if (depthSlider.layer != 11)
            throw new IllegalArgumentException("depthSlider has invalid identifier.");
        if (multiplicitySlider == null)
            throw new IllegalArgumentException("multiplicitySlider cannot be null.");
        if (multiplicitySlider.layer != 12)
            throw new IllegalArgumentException("multiplicitySlider has invalid identifier.");

        // Add buttons.
        addButton(directionSwitchButton);
        addButton(speedSwitchButton);
        addButton(rotationSwitchButton);
        addButton(mirrorButtonSwitch);
        addButton(settingsButton);

        // Add panel.
        addElement(panel);
        // Explicitly change the panel size.
        float density = ((AbstractDeviceInfo) this.deviceInfo).displayMetrics.density;
        // Twice the direction entry's height in dp, scaled to pixels, plus the button's height,
        // truncated to int; a height of 2 dp at density 3 with a 144 px button gives 2 * 2 * 3 +
        // 144 = 156.
        int height = (int) ((states.get(9).height * 2f * density
                + directionSwitchButton.getHeight()));
        panel.width = 10000;
        panel.height = height;

        // Add sliders.
        int inset = (int) (InteractiveScene.defaultScale * density);
        int gap = (int) (gapDp * density);
        addSlider(depthSlider);
        // Orientation is forced to 1 and the slider's own value is passed to setValue again after
        // the change; both steps are skipped when orientation is already 1.
        if (1 != depthSlider.orientation) {
            depthSlider.orientation = 1;
            depthSlider.setValue(depthSlider.value);
        }
        addSlider(multiplicitySlider);
        if (1 != multiplicitySlider.orientation) {
            multiplicitySlider.orientation = 1;
            multiplicitySlider.setValue(multiplicitySlider.value);
        }
        // The two sliders share the screen width, separated by the gap around its middle.
        int start = this.deviceInfo.getRealSize().width / 2 - gap;
        int halfGap = gap / 2;
        int split = start + gap + halfGap;
        multiplicitySlider.setInsets(halfGap, split, inset, 0);
        depthSlider.setInsets(split, halfGap, inset, 0);
        setInteractive(false);
        // updateVisibility is final, so subclasses cannot override this call made while the object
        // is still being constructed.
        updateVisibility();
    }

    @Override
    public LayoutDescriptor resolveElement(int id, Camera camera) {
        return states.get(id);
    }

    /**
     * Flips the direction button between geometryKey 1 and 2; any other value throws
     * RuntimeException and leaves the key unchanged.
     */
    public void toggleDirection() {
        ToggleButton button = getButton(9);
        if (button.geometryKey == 2) button.geometryKey = 1;
        else if (button.geometryKey == 1) button.geometryKey = 2;
        else
            throw new RuntimeException("Direction switch button state '" + button.geometryKey
                    + "' is invalid."
            );
    }

    /**
     * Steps through a ten-position cycle of (geometryKey, rotationStep): (1,0), (3,0), (3,1),
     * (3,2), (3,3), (2,0), (2,1), (2,2), (2,3), then back to (1,0). Button 13 must be a
     * RotatingButton or the cast throws ClassCastException, though the constructor accepts it as a
     * ToggleButton.
     */
    public void cycleMirror() {
        RotatingButton button = (RotatingButton) getButton(13);
        int currentMirror = button.geometryKey;
        int rotationStep = button.rotationStep;
        // Zero is the default, so the mirror-1 branch and both wrap-around branches reset the
        // rotation step.
        int newRotationStep = 0;
        int newMirror = 2;
        if (currentMirror == 1) {
            newMirror = 3;
        } else if (currentMirror == 2) {
            // Rotate.
            if (rotationStep >= 3) {
                newMirror = 1;
            } else {
                newRotationStep = rotationStep + 1;
                newMirror = 2;
            }
        } else if (currentMirror == 3) {
            if (rotationStep >= 3) {
                newMirror = 2;
            } else {
                newRotationStep = rotationStep + 1;
                newMirror = 3;
            }
        } else {
            // Throws before the button is modified, so an invalid mirror value stays in place.
            throw new IllegalArgumentException("Mirror '" + currentMirror + "' is not valid.");
        }
        button.geometryKey = newMirror;
        button.setRotation(newRotationStep, 4);
    }

    /**
     * Cycles the rotation button 1 → 3 → 2 → 1; any other value throws RuntimeException.
     */
    public void toggleRotation() {
        ToggleButton button = getButton(10);
        if (button.geometryKey == 1) button.geometryKey = 3;
        else if (button.geometryKey == 3) button.geometryKey = 2;
        else if (button.geometryKey == 2) button.geometryKey = 1;
        else
            throw new RuntimeException("Rotation switch button state '" + button.geometryKey
                    + "' is invalid."
            );
    }

    /**
     * Flips the settings button between 1 and 2, then refreshes visibility so the other controls
     * follow the new state.
     */
    public void toggleSettings() {
        ToggleButton button = getButton(20);
        if (button.geometryKey == 1) button.geometryKey = 2;
        else if (button.geometryKey == 2) button.geometryKey = 1;
        else
            throw new RuntimeException("Settings switch button state '" + button.geometryKey
                    + "' is invalid."
            );
        updateVisibility();
    }

    /**
     * Cycles the speed button 1 → 2 → 3 → 1; any other value throws.
     */
    public void cycleSpeed() {
        ToggleButton button = getButton(4);
        if (button.geometryKey == 1) button.geometryKey = 2;
        else if (button.geometryKey == 2) button.geometryKey = 3;
        else if (button.geometryKey == 3) button.geometryKey = 1;
        else
            throw new RuntimeException("Speed state '" + button.geometryKey + "' is invalid.");
    }

    /**
     * Shows the other four buttons, the panel (id 2) and both sliders (ids 11 and 12) only when
     * the settings button's geometryKey is 2. The settings button's own visibility is not changed
     * here.
     */
    public final void updateVisibility() {
        boolean onOffVisibility;
        onOffVisibility = (getButton(20).geometryKey == 2);
        getButton(9).visible = onOffVisibility;
        getButton(4).visible = onOffVisibility;
        getButton(10).visible = onOffVisibility;
        getButton(13).visible = onOffVisibility;
        elements.get(2).setVisible(onOffVisibility);
        getWidget(12).setVisible(onOffVisibility);
        getWidget(11).setVisible(onOffVisibility);
    }

}
