package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class FadeAnimation extends Animation {
    public final RefreshLayout owner;
    public final int fromAlpha;
    public final int toAlpha;

    public FadeAnimation(RefreshLayout owner, int i, int i2) {
        super();
        this.owner = owner;
        this.fromAlpha = i;
        this.toAlpha = i2;
    }

    /**
     * Linear fade: at f = 0.5 going from 0 to 255 the alpha is (int) 127.5, so 127.
     */
    @Override // android.view.animation.Animation
    public final void applyTransformation(float f, Transformation transformation) {
        SpinnerDrawable spinnerDrawable = this.owner.spinnerDrawable;
        int i = this.fromAlpha;
        spinnerDrawable.setAlpha((int) ((i + ((this.toAlpha - i) * f)) * 1.0f));
    }
}
