/*
 * Copies one animator's current value into its dot's slot of the drawable's scales and asks for a
 * redraw.
 */
package app.ui.loading;

import android.animation.ValueAnimator;

public class BounceUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final BounceDotsDrawable owner;
    private final int index;

    public BounceUpdateListener(BounceDotsDrawable bounceDotsDrawable, int i) {
        owner = bounceDotsDrawable;
        index = i;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The value is a Float because the animator was built with ofFloat.
        owner.scales[index] = (Float) valueAnimator.getAnimatedValue();
        owner.invalidateSelf();
    }
}
