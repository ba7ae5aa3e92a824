/*
 * Holds one content child plus a circle view drawn by a SpinnerDrawable. A downward drag is
 * intercepted only while the content cannot scroll up; the circle follows half the finger travel.
 * A release past maxOffset animates toward a refresh, and a shorter release resets the circle.
 * Every animation goes through animate, which attaches the listener before starting. The circle's
 * top is kept in currentOffset, so onLayout places it there on every pass.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;

/**
 * Pull-to-refresh around the dashboard's scroll view: a pull past the trigger distance shows the
 * spinner, and RefreshAnimationListener kind 0 starts the refresh; setRefreshing(false) hides it.
 */
public final class RefreshLayout extends android.view.ViewGroup {
    public final AnimatedImageView circleView;
    public final SpinnerDrawable spinnerDrawable;
    public final int circleSize;
    public final int touchSlop;
    public boolean refreshing;
    public boolean notifyOnEnd;
    public RefreshListener listener;
    // Top of the circle now; startOffset is where an animation starts from, offsetHeight is the
    // hidden resting top (minus the circle size), and maxOffset is the pull that triggers a refresh.
    public int currentOffset;
    public int startOffset;
    public int maxOffset;
    public int offsetHeight;
    public Animation shrinkAnimation;
    private float downY;
    private boolean dragging;

    public RefreshLayout(Context context) {
        super(context);
        circleSize = ViewHelper.dp(context, 40);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxOffset = ViewHelper.dp(context, 64);
        // The resting top is one circle size above the view's top, so the hidden circle sits fully
        // above the top edge.
        offsetHeight = -circleSize;
        currentOffset = offsetHeight;
        circleView = new AnimatedImageView(context);
        circleView.setBackground(new ShapeDrawable(new OvalShape()));
        spinnerDrawable = new SpinnerDrawable(context);
        circleView.setImageDrawable(spinnerDrawable);
        circleView.setVisibility(View.GONE);
        addView(circleView);
    }

    public void setColorSchemeColors(int... colors) {
        // colors must hold at least one entry, and the first becomes the current colour.
        spinnerDrawable.state.colors = colors;
        spinnerDrawable.state.color = colors[0];
    }

    public void setProgressBackgroundColorSchemeColor(int color) {
        circleView.setBackgroundColor(color);
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        // Repeating the current state does nothing, so no animation restarts.
        if (refreshing == this.refreshing) {
            return;
        }
        if (refreshing) {
            this.refreshing = true;
            // notifyOnEnd is false for a refresh set from code, and true when a released pull
            // starts one.
            notifyOnEnd = false;
            circleView.setVisibility(View.VISIBLE);
            // Offsets are relative, so currentOffset is subtracted to land the circle at top
            // maxOffset - circleSize. At density 1 that is 64 - 40 = 24, wherever the circle was.
            setTargetOffsetTopAndBottom(maxOffset - circleSize - currentOffset);
            animate(new ProgressAnimation(this, 0), new RefreshAnimationListener(this, 0), 200L);
        } else {
            this.refreshing = false;
            shrinkAnimation = new ProgressAnimation(this, 1);
            animate(shrinkAnimation, new RefreshAnimationListener(this, 0), 150L);
        }
    }

    private void animate(Animation animation, Animation.AnimationListener listener, long duration) {
        animation.setDuration(duration);
        // The listener is stored on the circle before the old animation is cleared and the new one
        // started.
        circleView.animationListener = listener;
        circleView.clearAnimation();
        circleView.startAnimation(animation);
    }

    public void setAnimationProgress(float progress) {
        circleView.setScaleX(progress);
        circleView.setScaleY(progress);
    }

    public void setTargetOffsetTopAndBottom(int offset) {
        circleView.bringToFront();
        circleView.offsetTopAndBottom(offset);
        // offsetTopAndBottom moves by a delta. Storing getTop afterward keeps currentOffset equal
        // to the circle's real top, which onLayout reuses.
        currentOffset = circleView.getTop();
    }

    /**
     * Moves the circle from startOffset back toward its hidden resting top.
     */
    public void moveToProgress(float progress) {
        // Linear from startOffset at progress 0 to offsetHeight at 1. With startOffset 24,
        // offsetHeight -40 and progress 0.5, the target top is 24 + (-64 * 0.5) = -8.
        int targetTop = startOffset + (int) ((offsetHeight - startOffset) * progress);
        setTargetOffsetTopAndBottom(targetTop - circleView.getTop());
    }

    public void reset() {
        circleView.clearAnimation();
        spinnerDrawable.stop();
        circleView.setVisibility(View.GONE);
        setAnimationProgress(1f);
        // Returns the circle to full scale at its hidden top, so the next pull starts from the
        // resting position.
        setTargetOffsetTopAndBottom(offsetHeight - currentOffset);
    }

    private View target() {
        // The content is the first child that is not the circle. With none, touches are not
        // intercepted, and only the circle is measured and laid out.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != circleView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View target = target();
        // Nothing is intercepted while refreshing or while the content can still scroll up, which
        // leaves those gestures to the child.
        if (refreshing || target == null || target.canScrollVertically(-1)) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - downY > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        // Halves the finger travel, so a 200 px drag gives a pull of 100. On ACTION_DOWN the value
        // is computed from the old downY but not used.
        float pull = (event.getY() - downY) * 0.5f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pull > 0) {
                    circleView.setVisibility(View.VISIBLE);
                    spinnerDrawable.setAlpha(128);
                    // The arc grows with the pull up to 80% of a circle. A pull of 32 with
                    // maxOffset 64 gives min(0.5, 1) * 0.8 = 0.4.
                    spinnerDrawable.state.progress = Math.min(pull / maxOffset, 1f) * 0.8f;
                    // Targets offsetHeight plus the pull, with the pull capped at maxOffset +
                    // circleSize. At density 1 the top therefore stops at -40 + 104 = 64.
                    setTargetOffsetTopAndBottom(offsetHeight + (int) Math.min(pull, maxOffset + circleSize) - currentOffset);
                    spinnerDrawable.invalidateSelf();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only an up whose pull exceeds maxOffset starts a refresh. A cancel always
                // resets, however far the pull went.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && pull > maxOffset) {
                    refreshing = true;
                    notifyOnEnd = true;
                    // Saves the release position in startOffset, the point moveToProgress
                    // interpolates from.
                    startOffset = currentOffset;
                    animate(new ProgressAnimation(this, 2), new RefreshAnimationListener(this, 0), 200L);
                } else {
                    reset();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        View target = target();
        if (target != null) {
            target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // The circle is always measured as an exact circleSize square, whatever the parent's
        // specs.
        circleView.measure(MeasureSpec.makeMeasureSpec(circleSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(circleSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getMeasuredWidth();
        View target = target();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), getMeasuredHeight() - getPaddingBottom());
        }
        // Centred horizontally at currentOffset, so a relayout keeps offsets made by
        // setTargetOffsetTopAndBottom.
        circleView.layout((width - circleSize) / 2, currentOffset, (width + circleSize) / 2, currentOffset + circleSize);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return new ParcelableState(super.onSaveInstanceState(), refreshing);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        ParcelableState saved = (ParcelableState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        // The state must be a ParcelableState or the cast throws. A restored true replays
        // setRefreshing, showing and animating the circle again. A restored false does nothing,
        // since a new layout starts not refreshing.
        setRefreshing(saved.refreshing);
    }
}
