/*
 * Draws the launcher icon as a white silhouette, followed by the bold white text "ZoneGaze Flow".
 * The constructor decodes the icon and scans every pixel for the box around its non-transparent
 * area. It also fixes the gap and the paints. onMeasure asks for a 36dp height and a width that
 * fits the scaled logo, the gap and the text. onDraw scales that trimmed box to the padded height
 * and centers the text on it vertically.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;

import com.pelmetix.app.R;

public final class LogoView extends View {
    public final Bitmap logoBitmap;
    public final Rect contentBounds;
    public final RectF drawBounds = new RectF();
    public final float gapPx;
    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LogoView(Context context) {
        super(context);
        Bitmap decoded = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        if (decoded == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        logoBitmap = decoded;

        // Trim fully transparent borders so only the visible logo is drawn
        int left = logoBitmap.getWidth(), right = -1;
        int top = logoBitmap.getHeight(), bottom = -1;
        for (int y = 0; y < logoBitmap.getHeight(); y++) {
            for (int x = 0; x < logoBitmap.getWidth(); x++) {
                // Alpha is the top 8 bits of the ARGB int; the unsigned shift yields 0..255, and
                // any nonzero value counts as visible.
                if ((logoBitmap.getPixel(x, y) >>> 24) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        // If no pixel was visible, right and bottom keep their starting value of -1, so the whole
        // bitmap is used. Rect's right and bottom edges are exclusive, hence +1: visible columns
        // 4..43 give left 4, right 44, width 40.
        contentBounds = right < left || bottom < top
                ? new Rect(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight())
                : new Rect(left, top, right + 1, bottom + 1);

        // The 10dp gap is cut down to whole pixels: a density of 2.75 gives 27.5, stored as 27.
        gapPx = (int) (10f * getContext().getResources().getDisplayMetrics().density);

        // SRC_IN keeps the bitmap's alpha but replaces its colors with white, so the icon draws as
        // a flat white shape.
        ColorFilter whiteLogoFilter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        bitmapPaint.setColorFilter(whiteLogoFilter);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22f, getResources().getDisplayMetrics()));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        setContentDescription("ZoneGaze Flow");
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Keeps the trimmed box's aspect ratio: a 40x30 box drawn 36px tall is 48px wide.
        float contentWidth = contentHeight * contentBounds.width() / contentBounds.height();
        drawBounds.set(
                getPaddingLeft(),
                getPaddingTop(),
                getPaddingLeft() + contentWidth,
                getPaddingTop() + contentHeight
        );
        canvas.drawBitmap(logoBitmap, contentBounds, drawBounds, bitmapPaint);
        float textX = drawBounds.right + gapPx;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their average moves the baseline
        // until the middle of the glyphs sits on the middle of the logo.
        float baseline = getPaddingTop() + (contentHeight / 2f) - ((fm.ascent + fm.descent) / 2f);
        canvas.drawText("ZoneGaze Flow", textX, baseline, textPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 36dp is only a preference; resolveSize gives way to an exact size from the parent and
        // caps it to an at-most limit.
        int desiredHeight = (int) (36f * getContext().getResources().getDisplayMetrics().density);
        int height = resolveSize(desiredHeight, heightMeasureSpec);
        // This must match onDraw's layout: logo width at this height, plus the gap, plus the
        // measured text width.
        float desiredWidth = (float) height * contentBounds.width() / contentBounds.height() + gapPx + textPaint.measureText("ZoneGaze Flow");
        // Math.round would quietly turn NaN into 0, so a bad ratio fails here instead of giving
        // the view zero width.
        if (Float.isNaN(desiredWidth)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        setMeasuredDimension(resolveSize(Math.round(desiredWidth), widthMeasureSpec), height);
    }

}
