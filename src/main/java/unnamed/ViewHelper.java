/*
 * Static factories and stylers for the app's views. Each one builds or adjusts a widget using
 * ThemeColors colors, rounded GradientDrawable backgrounds from createRoundedBackground, and sizes
 * converted by dp. colorForState maps each ServerStatus to a theme color by ordinal. Instances
 * carry a kind, and UNIT is the kind-0 instance, whose toString returns a fixed name.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetix.app.MainActivity;

import java.util.Locale;

public final class ViewHelper {
    public static final ViewHelper UNIT = new ViewHelper(0);

    public final int kind;

    public ViewHelper(int value) {
        this.kind = value;
    }

    /**
     * Primary buttons get accentAlt fill and stroke with backgroundAlt text; others get panel
     * fill, surface stroke and primary text. Shadow, minimum sizes and font padding are cleared,
     * so the 40dp layout height alone sets the size. Clicks go to ViewClickListener with the
     * button and onClick, kind 4.
     */
    public static Button createButton(Context context, String label, boolean primary, Callback onClick) {
        Button button = new Button(context);
        button.setText(label);
        button.setTextSize(13.0f);
        button.setAllCaps(false);
        button.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        button.setTextColor(primary ? ThemeColors.backgroundAltColor : ThemeColors.textPrimaryColor);
        button.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        button.setMinHeight(0);
        button.setMinWidth(0);
        button.setIncludeFontPadding(false);
        button.setBackground(createRoundedBackground(context, primary ? ThemeColors.accentAltColor : ThemeColors.panelColor, primary ? ThemeColors.accentAltColor : ThemeColors.surfaceColor, 8));
        button.setOnClickListener(new ViewClickListener(button, onClick, 4));
        // createFullWidthButton replaces these layout params afterwards.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(context, 40));
        layout.setMargins(0, 0, dp(context, 8), dp(context, 8));
        button.setLayoutParams(layout);
        return button;
    }

    public static void applyElevation(LinearLayout panel, int dp) {
        Context context = panel.getContext();
        // Elevation becomes a whole-pixel value from dp, and translationZ is reset to 0, so only
        // the elevation sets the shadow.
        panel.setElevation(dp(context, dp));
        panel.setTranslationZ(dp(context, 0));
    }

    public static TextView createBlockText(Context context, String text, int stroke) {
        TextView view = createPlainText(context, text);
        // The stroke color is also used as the text color, so the border and the text match.
        view.setTextColor(stroke);
        view.setBackground(createRoundedBackground(context, ThemeColors.panelColor, stroke, 8));
        view.setPadding(dp(context, 10), dp(context, 8), dp(context, 10), dp(context, 8));
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setMargins(0, dp(context, 8), 0, dp(context, 4));
        view.setLayoutParams(layout);
        return view;
    }

    /**
     * Same muted 13sp style as LayoutBuilder.createText, but with the context passed in rather
     * than stored.
     */
    public static TextView createPlainText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(ThemeColors.textMutedColor);
        view.setTextSize(13.0f);
        view.setPadding(0, dp(context, 4), 0, 0);
        view.setLineSpacing(dp(context, 2), 1.0f);
        return view;
    }

    public static void styleIconButton(ImageButton button) {
        // Color 0 is fully transparent, so no background shows behind the icon.
        button.setBackgroundColor(0);
        button.setColorFilter(ThemeColors.textPrimaryColor);
        button.setMinimumWidth(0);
        button.setMinimumHeight(0);
        Context context = button.getContext();
        int dp = dp(context, 2);
        button.setPadding(dp, dp, dp, dp);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Truncates toward zero: 3dp at density 1.5 is 4.5 and becomes 4px, and 8dp at density 2.625
     * becomes 21px. Every size in this class goes through this method.
     */
    public static int dp(Context context, int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A vertical card with 12dp corners and 1dp elevation; callers add the content.
     */
    public static LinearLayout createCard(Context context) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackground(createRoundedBackground(context, ThemeColors.cardColor, ThemeColors.surfaceColor, 12));
        applyElevation(card, 1);
        return card;
    }

    public static TextView createSectionLabel(MainActivity activity, String text) {
        TextView label = new TextView(activity);
        // Locale.ROOT keeps the upper-casing the same on every device locale, so a Turkish locale
        // does not produce a dotted capital I.
        String upper = text.toUpperCase(Locale.ROOT);
        label.setText(upper);
        label.setTextColor(ThemeColors.textMutedColor);
        label.setTextSize(11.0f);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setLetterSpacing(0.06f);
        return label;
    }

    /**
     * The same button as createButton, but full width and 44dp tall, with only an 8dp bottom
     * margin.
     */
    public static Button createFullWidthButton(Context context, String label, boolean primary, Callback onClick) {
        Button button = createButton(context, label, primary, onClick);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 44));
        layout.setMargins(0, 0, 0, dp(context, 8));
        button.setLayoutParams(layout);
        return button;
    }

    /**
     * The stroke width is always 1dp, and the radius is given in dp.
     */
    public static GradientDrawable createRoundedBackground(Context context, int fill, int stroke, int radius) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(fill);
        background.setStroke(dp(context, 1), stroke);
        background.setCornerRadius(dp(context, radius));
        return background;
    }

    public static int colorForState(ServerStatus state) {
        // Depends on ServerStatus declaration order: STOPPED is muted, STARTING and STOPPING are
        // warning, RUNNING and EXTERNAL are success, and BLOCKED and FAILED are danger. Reordering
        // the enum changes these colors, and a null state throws NullPointerException at
        // ordinal().
        switch (state.ordinal()) {
            case 0:
                return ThemeColors.textMutedColor;
            case 1:
            case 2:
                return ThemeColors.warningColor;
            case 3:
            case 4:
                return ThemeColors.successColor;
            case 5:
            case 6:
                return ThemeColors.dangerColor;
            default:
                throw new StateException();
        }
    }

    /**
     * A full-width input with 10dp side padding, no vertical padding, and a 6dp top margin.
     */
    public static void styleInput(Context context, EditText input, int dp) {
        input.setTextSize(13.0f);
        input.setTextColor(ThemeColors.textPrimaryColor);
        input.setHintTextColor(ThemeColors.textMutedColor);
        input.setBackground(createRoundedBackground(context, ThemeColors.panelColor, ThemeColors.surfaceColor, 8));
        input.setPadding(dp(context, 10), 0, dp(context, 10), 0);
        // The dp argument sets the input's height, for example 42dp in
        // LayoutBuilder.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(context, dp));
        layout.setMargins(0, dp(context, 6), 0, 0);
        input.setLayoutParams(layout);
    }

    /**
     * A bold label in the primary text color; size is given in sp.
     */
    public static TextView createLabel(Context context, String text, float size) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(ThemeColors.textPrimaryColor);
        label.setTextSize(size);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        return label;
    }

    @Override
    public String toString() {
        // Kind 0, the UNIT instance, prints the fixed unit name; any other kind falls back to
        // Object.toString.
        switch (kind) {
            case 0:
                return "kotlin.Unit";
            default:
                return super.toString();
        }
    }
}
