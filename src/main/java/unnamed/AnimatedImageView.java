package unnamed;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Image view that forwards its own animation start and end events to an optional listener.
 */
public final class AnimatedImageView extends ImageView {
    public int backgroundColor;
    public Animation.AnimationListener animationListener;

    @Override
    public final void onAnimationEnd() {
        // The listener is called after the superclass handler, and only when one is set.
        super.onAnimationEnd();
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }

    @Override
    public final void onAnimationStart() {
        super.onAnimationStart();
        if (animationListener != null) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The color is applied only when the background is a ShapeDrawable; for any other background
     * the call is ignored and backgroundColor keeps its old value.
     */
    @Override
    public final void setBackgroundColor(int color) {
        if (getBackground() instanceof ShapeDrawable) {
            ((ShapeDrawable) getBackground()).getPaint().setColor(color);
            backgroundColor = color;
        }
    }

    /**
     * Constructor to use when creating this view from code.
     *
     * @param context The Context the view is running in, through which it can access
     *                the current theme, resources, etc.
     */
    public AnimatedImageView(Context context) {
        super(context);
    }
}
