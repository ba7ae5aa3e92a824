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

/**
 * Builds the small views for a screen. The context field holds a Context with the first
 * constructor and a String with the second, so the view methods cast it and work only with the
 * first.
 */
public final class LayoutBuilder {
    public final Object context;
    public final Object activity;

    public LayoutBuilder(Context context, MainActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    public TextView createText(String str) {
        Context context = (Context) this.context;
        TextView textView = new TextView(context);
        textView.setText(str);
        textView.setTextColor(ThemeColors.textMutedColor);
        textView.setTextSize(13.0f);
        textView.setPadding(0, ViewHelper.dp(context, 4), 0, 0);
        textView.setLineSpacing(ViewHelper.dp(context, 2), 1.0f);
        return textView;
    }

    public LinearLayout createButtonRow(ActionSpec actionSpec, ActionSpec actionSpec2) {
        LinearLayout linearLayout = new LinearLayout((Context) this.context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(createActionButton(actionSpec));
        linearLayout.addView(createActionButton(actionSpec2));
        return linearLayout;
    }

    /**
     * Row with a copy button on the left and the selectable monospace text on the right. The
     * button's click action gets the same string that is shown.
     */
    public LinearLayout createCopyRow(String str, String str2) {
        Context context = (Context) this.context;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(0, dp(8), 0, dp(4));

        ImageButton imageButton = new ImageButton(context);
        imageButton.setImageResource(R.drawable.ic_content_copy);
        imageButton.setColorFilter(ThemeColors.textPrimaryColor);
        imageButton.setBackground(createRoundedBackground(ThemeColors.panelColor, ThemeColors.surfaceColor));
        imageButton.setContentDescription(str2);
        imageButton.setScaleType(android.widget.ImageView.ScaleType.CENTER);
        imageButton.setOnClickListener(new ViewClickListener(str, this, 3));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp(40), dp(40));
        layoutParams.setMargins(0, 0, dp(8), 0);
        imageButton.setLayoutParams(layoutParams);
        linearLayout.addView(imageButton);

        TextView createText = createText(str);
        createText.setTypeface(Typeface.MONOSPACE);
        createText.setTextIsSelectable(true);
        createText.setBackground(createRoundedBackground(ThemeColors.panelColor, ThemeColors.dividerColor));
        createText.setPadding(dp(8), dp(8), dp(8), dp(8));
        // Width 0 with weight 1 makes the text fill whatever width the 40dp button and its 8dp
        // margin leave.
        createText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        linearLayout.addView(createText);

        return linearLayout;
    }

    /**
     * Converts dp to pixels and truncates. For example, 40dp at density 2.75 gives 110px.
     */
    public int dp(int i) {
        return (int) (i * ((Context) this.context).getResources().getDisplayMetrics().density);
    }

    public EditText createInput(String str, String str2) {
        Context context = (Context) this.context;
        EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint(str);
        editText.setText(str2);
        ViewHelper.styleInput(context, editText, 42);
        return editText;
    }

    public GradientDrawable createRoundedBackground(int i, int i2) {
        Context context = (Context) this.context;
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(i);
        gradientDrawable.setStroke(ViewHelper.dp(context, 1), i2);
        gradientDrawable.setCornerRadius(ViewHelper.dp(context, 8));
        return gradientDrawable;
    }

    public Button createActionButton(ActionSpec actionSpec) {
        Context context = (Context) this.context;
        Button createButton = ViewHelper.createButton(context, actionSpec.label, false, actionSpec.onClick);
        // Width 0 with weight 1, so two buttons in one row split the width equally.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewHelper.dp(context, 44), 1.0f);
        layoutParams.setMargins(0, 0, ViewHelper.dp(context, 8), ViewHelper.dp(context, 8));
        createButton.setLayoutParams(layoutParams);
        return createButton;
    }

    public TextView createTitle(String str) {
        Context context = (Context) this.context;
        TextView textView = new TextView(context);
        textView.setText(str);
        textView.setTextColor(ThemeColors.textPrimaryColor);
        textView.setTextSize(13.0f);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setPadding(0, (int) (12.0f * context.getResources().getDisplayMetrics().density), 0, (int) (2.0f * context.getResources().getDisplayMetrics().density));
        return textView;
    }

    /**
     * True shows "Ready" with a check icon in the ready color; false shows "Missing" with a
     * warning icon in the missing color.
     */
    public LinearLayout createStatusRow(String str, boolean z) {
        return createStatusItem(str, z ? "Ready" : "Missing", z ? ThemeColors.successColor : ThemeColors.warningColor, z ? R.drawable.ic_status_check_circle : R.drawable.ic_status_warning_triangle);
    }

    public LinearLayout createStatusItem(String str, String str2, int i, int i2) {
        Context context = (Context) this.context;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setMinimumHeight(dp(36));

        ImageView imageView = new ImageView(linearLayout.getContext());
        imageView.setImageResource(i2);
        // The same color tints the icon and the status text on the right, so the two always match.
        imageView.setColorFilter(i);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(20), dp(20));
        lp.setMargins(0, 0, dp(12), 0);
        imageView.setLayoutParams(lp);
        linearLayout.addView(imageView);

        TextView textView = new TextView(linearLayout.getContext());
        textView.setText(str);
        textView.setTextColor(ThemeColors.textPrimaryColor);
        textView.setTextSize(14.0f);
        linearLayout.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        TextView textView2 = new TextView(linearLayout.getContext());
        textView2.setText(str2);
        textView2.setTextColor(i);
        textView2.setTextSize(14.0f);
        // Aligns the status text to the trailing edge.
        textView2.setGravity(Gravity.END);
        linearLayout.addView(textView2);

        return linearLayout;
    }

    /**
     * The label reads "<state label> - <text>". The color is picked by ordinal: 0 gives success, 1
     * and 2 give pending, 3 gives secondary. Any other ordinal throws, so a new StepState constant
     * needs a case here.
     */
    public TextView createStateLabel(String str, StepState state) {
        TextView createText = createText(state.label + " - " + str);
        int i = 0;
        switch (state.ordinal()) {
            case 0:
                i = ThemeColors.successColor;
                break;
            case 1:
            case 2:
                i = ThemeColors.warningColor;
                break;
            case 3:
                i = ThemeColors.textMutedColor;
                break;
            default:
                throw new StateException();
        }
        createText.setTextColor(i);
        return createText;
    }

    /**
     * This constructor stores a String and a UnitAction, so calling the view-building methods on
     * such an instance would fail its Context cast.
     */
    public LayoutBuilder(String context, UnitAction activity) {
        super();
        this.context = context;
        this.activity = activity;
    }
}
