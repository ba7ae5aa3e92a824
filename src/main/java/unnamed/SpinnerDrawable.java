/*
 * Draws one arc inside its bounds from the shared RingState: rotation sets where the arc starts,
 * progress how long it is, and color and paint alpha how it looks. RefreshLayout writes progress
 * directly while a pull is dragged. start runs an endless linear animator whose updates go to
 * DrawableAnimatorListener, and stop cancels it and clears rotation and progress.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * The pull-to-refresh spinner: an arc that follows the pull and turns while refreshing.
 */
public final class SpinnerDrawable extends Drawable implements Animatable {
    public final RingState state = new RingState();
    public final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private final RectF arc = new RectF();

    public SpinnerDrawable(Context context) {
        state.strokeWidth = ViewHelper.dp(context, 3);
        // One turn lasts 1332 ms, and the animator repeats until stop cancels it.
        animator.setDuration(1332L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new DrawableAnimatorListener(this, state));
    }

    /**
     * Picks the colour of the scheme for this point of the turn.
     */
    public static void updateColor(float fraction, RingState state) {
        // Splits the turn into equal bands, one per colour, and the clamp keeps fraction 1.0 in
        // range. With three colours, 0.5 gives index 1 and 1.0 gives index 2.
        state.color = state.colors[Math.min((int) (fraction * state.colors.length), state.colors.length - 1)];
    }

    public final void applyFraction(float fraction, RingState state, boolean lastFrame) {
        state.rotation = fraction;
        // While turning, the arc shows three quarters of a circle. The last frame drops progress
        // to 0, which draw still paints at its minimum sweep.
        state.progress = lastFrame ? 0f : 0.75f;
    }

    @Override
    public final void draw(Canvas canvas) {
        // Insetting by twice the stroke width keeps the whole stroke inside the bounds.
        float inset = state.strokeWidth * 2;
        arc.set(getBounds());
        arc.inset(inset, inset);
        state.paint.setColor(state.color);
        // Paint.setColor also sets alpha from the colour, so the drawable's alpha is reapplied
        // afterward.
        state.paint.setAlpha(getAlpha());
        state.paint.setStrokeWidth(state.strokeWidth);
        // drawArc measures 0 degrees at three o'clock, so subtracting 90 starts rotation 0 at the
        // top, and rotation 0.25 starts at three o'clock. The sweep never drops below 0.05 * 360 =
        // 18 degrees.
        canvas.drawArc(arc, state.rotation * 360f - 90f, Math.max(state.progress, 0.05f) * 360f, false, state.paint);
    }

    @Override
    public final void setAlpha(int alpha) {
        state.paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public final int getAlpha() {
        return state.paint.getAlpha();
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        state.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void start() {
        animator.start();
    }

    @Override
    public final void stop() {
        animator.cancel();
        // After cancel, the next draw shows only the 18-degree minimum starting at the top.
        state.rotation = 0f;
        state.progress = 0f;
        invalidateSelf();
    }

    @Override
    public final boolean isRunning() {
        return animator.isRunning();
    }
}
