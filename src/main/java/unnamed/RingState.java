package unnamed;

import android.graphics.Paint;

/**
 * The spinner ring of SpinnerDrawable: its colours, rotation and how much of the arc shows.
 */
public final class RingState {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * colors must never be empty, because updateColor and setColorSchemeColors index into it.
     */
    public int[] colors = {ThemeColors.accentColor};
    public int color = ThemeColors.accentColor;
    public float progress;
    public float rotation;
    public float strokeWidth;

    public RingState() {
        // Stroke style draws only the ring's outline.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }
}
