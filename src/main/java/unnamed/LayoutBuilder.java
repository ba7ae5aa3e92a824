/*
 * Builds text rows, status rows, inputs and buttons from a stored context, styled with ThemeColors
 * and dp sizes the same way as ViewHelper. Both fields are typed Object because a second
 * constructor stores a String and a UnitAction instead; StaticFileServer.handleConnection uses
 * that form as a source of ranges when splitting a string. Every view method casts context to
 * Context, so those methods work only on an instance made with the Context constructor.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetix.app.MainActivity;
import com.pelmetix.app.R;

public final class LayoutBuilder {
    public final Object context;
    public final Object activity;

    public LayoutBuilder(Context context, MainActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Muted 13sp text with 4dp top padding and 2dp extra line spacing; createCopyRow and
     * createStateLabel both start from it.
     */
    public TextView createText(String text) {
        Context context = (Context) this.context;
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(ThemeColors.textMutedColor);
        textView.setTextSize(13.0f);
        textView.setPadding(0, ViewHelper.dp(context, 4), 0, 0);
        textView.setLineSpacing(ViewHelper.dp(context, 2), 1.0f);
        return textView;
    }

    /**
     * createActionButton gives each button zero width and weight 1, so the two buttons split the
     * row evenly.
     */
    public LinearLayout createButtonRow(ActionSpec left, ActionSpec right) {
        LinearLayout linearLayout = new LinearLayout((Context) this.context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(createActionButton(left));
        linearLayout.addView(createActionButton(right));
        return linearLayout;
    }

    /**
     * A 40dp icon button sits left of the text with an 8dp gap. The text takes the remaining width
     * through weight 1 and is shown monospaced and selectable. Clicks go to ViewClickListener with
     * the row text and this builder, kind 3, and description becomes the button's content
     * description.
     */
    public LinearLayout createCopyRow(String text, String description) {
        Context context = (Context) this.context;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(0, dp(8), 0, dp(4));

        ImageButton imageButton = new ImageButton(context);
        imageButton.setImageResource(R.drawable.ic_content_copy);
        imageButton.setColorFilter(ThemeColors.textPrimaryColor);
        imageButton.setBackground(createRoundedBackground(ThemeColors.panelColor, ThemeColors.surfaceColor));
        imageButton.setContentDescription(description);
        imageButton.setScaleType(android.widget.ImageView.ScaleType.CENTER);
        imageButton.setOnClickListener(new ViewClickListener(text, this, 3));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp(40), dp(40));
        layoutParams.setMargins(0, 0, dp(8), 0);
        imageButton.setLayoutParams(layoutParams);
        linearLayout.addView(imageButton);

        TextView textView = createText(text);
        textView.setTypeface(Typeface.MONOSPACE);
        textView.setTextIsSelectable(true);
        textView.setBackground(createRoundedBackground(ThemeColors.panelColor, ThemeColors.dividerColor));
        textView.setPadding(dp(8), dp(8), dp(8), dp(8));
        textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        linearLayout.addView(textView);

        return linearLayout;
    }

    /**
     * Same truncating conversion as ViewHelper.dp, but using the stored context: 40dp at density
     * 2.75 becomes 110px.
     */
    public int dp(int dp) {
        return (int) (dp * ((Context) this.context).getResources().getDisplayMetrics().density);
    }

    /**
     * Single-line input, made 42dp tall through ViewHelper.styleInput, with both the hint and a
     * preset value.
     */
    public EditText createInput(String hint, String value) {
        Context context = (Context) this.context;
        EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint(hint);
        editText.setText(value);
        ViewHelper.styleInput(context, editText, 42);
        return editText;
    }

    /**
     * Always a 1dp stroke and an 8dp corner radius, matching ViewHelper.createRoundedBackground
     * with radius 8.
     */
    public GradientDrawable createRoundedBackground(int fillColor, int strokeColor) {
        Context context = (Context) this.context;
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(fillColor);
        gradientDrawable.setStroke(ViewHelper.dp(context, 1), strokeColor);
        gradientDrawable.setCornerRadius(ViewHelper.dp(context, 8));
        return gradientDrawable;
    }

    /**
     * Starts from a non-primary ViewHelper.createButton, then replaces its wrap-content params
     * with zero width, weight 1 and a 44dp height, keeping the 8dp right and bottom margins.
     */
    public Button createActionButton(ActionSpec actionSpec) {
        Context context = (Context) this.context;
        Button button = ViewHelper.createButton(context, actionSpec.label, false, actionSpec.onClick);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewHelper.dp(context, 44), 1.0f);
        layoutParams.setMargins(0, 0, ViewHelper.dp(context, 8), ViewHelper.dp(context, 8));
        button.setLayoutParams(layoutParams);
        return button;
    }

    public TextView createTitle(String title) {
        Context context = (Context) this.context;
        TextView textView = new TextView(context);
        textView.setText(title);
        textView.setTextColor(ThemeColors.textPrimaryColor);
        textView.setTextSize(13.0f);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // Converts dp inline with the same truncation as dp(): 12dp top padding and 2dp bottom
        // padding.
        textView.setPadding(0, (int) (12.0f * context.getResources().getDisplayMetrics().density), 0, (int) (2.0f * context.getResources().getDisplayMetrics().density));
        return textView;
    }

    public LinearLayout createStatusRow(String label, boolean ready) {
        // A ready row reads Ready in the success color with a check icon; otherwise it reads
        // Missing in the warning color with a triangle icon.
        return createStatusItem(label, ready ? "Ready" : "Missing", ready ? ThemeColors.successColor : ThemeColors.warningColor, ready ? R.drawable.ic_status_check_circle : R.drawable.ic_status_warning_triangle);
    }

    /**
     * A row at least 36dp tall holding a 20dp tinted icon, then the label taking the spare width,
     * then the status text in the same color as the icon.
     */
    public LinearLayout createStatusItem(String label, String status, int color, int iconRes) {
        Context context = (Context) this.context;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setMinimumHeight(dp(36));

        ImageView imageView = new ImageView(linearLayout.getContext());
        imageView.setImageResource(iconRes);
        imageView.setColorFilter(color);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(20), dp(20));
        iconParams.setMargins(0, 0, dp(12), 0);
        imageView.setLayoutParams(iconParams);
        linearLayout.addView(imageView);

        TextView textView = new TextView(linearLayout.getContext());
        textView.setText(label);
        textView.setTextColor(ThemeColors.textPrimaryColor);
        textView.setTextSize(14.0f);
        linearLayout.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        TextView statusView = new TextView(linearLayout.getContext());
        statusView.setText(status);
        statusView.setTextColor(color);
        statusView.setTextSize(14.0f);
        // Aligns the status text to the trailing edge.
        statusView.setGravity(Gravity.END);
        linearLayout.addView(statusView);

        return linearLayout;
    }

    public TextView createStateLabel(String text, StepState state) {
        // The shown text reads "label - text", with label taken from the StepState.
        TextView label = createText(state.label + " - " + text);
        int color = 0;
        // Colors by StepState ordinal: 0 gives success, 1 and 2 give warning, and 3 gives muted,
        // so ordinal 2 shows the warning color. Any other ordinal throws StateException, and
        // reordering StepState changes this mapping.
        switch (state.ordinal()) {
            case 0:
                color = ThemeColors.successColor;
                break;
            case 1:
            case 2:
                color = ThemeColors.warningColor;
                break;
            case 3:
                color = ThemeColors.textMutedColor;
                break;
            default:
                throw new StateException();
        }
        label.setTextColor(color);
        return label;
    }

    /**
     * Non-view form: context holds a string and activity holds a UnitAction, so calling a view
     * method on such an instance throws ClassCastException.
     */
    public LayoutBuilder(String context, UnitAction activity) {
        super();
        this.context = context;
        this.activity = activity;
    }
}
