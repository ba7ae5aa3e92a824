/*
 * On each animation frame, passes the animator's current value to the spinner for the given ring
 * state, then asks the drawable to redraw.
 */
package unnamed;

import android.animation.ValueAnimator;

public final class DrawableAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final SpinnerDrawable drawable;
    public final RingState state;

    public DrawableAnimatorListener(SpinnerDrawable spinnerDrawable, RingState state) {
        this.drawable = spinnerDrawable;
        this.state = state;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Float values; any other value type makes this cast throw
        // ClassCastException.
        float floatValue = (Float) valueAnimator.getAnimatedValue();
        SpinnerDrawable.updateColor(floatValue, state);
        this.drawable.applyFraction(floatValue, state, false);
        this.drawable.invalidateSelf();
    }
}
