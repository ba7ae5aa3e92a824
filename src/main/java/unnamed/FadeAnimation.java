/*
 * Fades the owner's spinner drawable between two alpha values by setting its alpha on every
 * animation frame.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class FadeAnimation extends Animation {
    public final RefreshLayout owner;
    public final int fromAlpha;
    public final int toAlpha;

    public FadeAnimation(RefreshLayout owner, int fromAlpha, int toAlpha) {
        super();
        this.owner = owner;
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
    }

    /**
     * Linear fade: at interpolatedTime 0.5 going from 0 to 255 the alpha is (int) 127.5, so 127.
     */
    @Override
    public final void applyTransformation(float interpolatedTime, Transformation transformation) {
        SpinnerDrawable spinnerDrawable = this.owner.spinnerDrawable;
        // The product is cast to int, which drops the fraction toward zero, so a fade ends exactly
        // on toAlpha only when interpolatedTime reaches 1.
        spinnerDrawable.setAlpha((int) (fromAlpha + (toAlpha - fromAlpha) * interpolatedTime));
    }
}
