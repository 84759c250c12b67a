package app.render;

import app.render.ui.TimedWidget;

/**
 * Hue wheel drawing control.
 */
public class HueWheelControl extends TimedWidget {

    /**
     * HueWheelControl constructor.
     *
     * @param size hue wheel control size.
     */
    public HueWheelControl(int size) {
        super(size, true);
        // 360 / 12 gives 30, so the threshold is one twelfth of a full turn.
        threshold = 360.0f / 12;
        rotationSpeed[0] = 240.0f;
        rotationSpeed[1] = 240.0f;
        rotationSpeed[2] = 240.0f;
        timerRunning = true;
        rotateEnabled = false;
    }
}
