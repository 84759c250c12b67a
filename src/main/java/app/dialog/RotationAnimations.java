package app.dialog;

import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;

/**
 * Keeps rotation animations creation methods
 */
public class RotationAnimations {
    /**
     * Creates new instance of rotation animation for full 360 degree rotation around center of source view.
     * @return new instance of rotate animation ready for application on view.
     */
    public static RotateAnimation createLoadingAnimation() {
        // A pivot of 0.5 relative to the view itself makes it rotate around its centre.
        RotateAnimation animation = new RotateAnimation(
                0.0f,            // Start angle
                360.0f,          // End angle
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f,   // Pivot X point
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f);  // Pivot Y point

        animation.setInterpolator(new StepInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1500);

        return animation;
    }

    // moves the animation in 12 discrete steps
    public static class StepInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            int stepCount = 12;
            // For input 0.49, floor(5.88)/12 = 5/12, so each step turns 30 degrees. At a duration
            // of 1500 ms, each step lasts 125 ms.
            return (float) Math.floor(input * stepCount) / stepCount;
        }
    }
}
