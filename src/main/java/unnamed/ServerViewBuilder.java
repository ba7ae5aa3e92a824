/*
 * Builds dashboard views in code: status rows, info rows with a trailing chevron, icon badges, and
 * collapsible port sections with one card per server. Sizes pass through dp, which scales by
 * display density taken from the context or the activity, depending on which constructor ran.
 * createPortSection is the main path. It looks up pending operations in the shared dashboard state
 * and overlays them on each ServerState through copyWith. It then derives the status pill, the URL
 * line and the action buttons from the resulting flags. createInfoRow hands its row to a callback
 * for extra content, and createPortSection passes its callback to the arrow's toggle listener.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetix.app.MainActivity;
import com.pelmetix.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ServerViewBuilder {
    /**
     * Fixed by the constructor used: 0 by the MethodReference one, 1 by the DashboardCallbacks
     * one.
     */
    public final int variant;
    public final Context context;
    public final MainActivity activity;
    /**
     * Typed Object because the two constructors store different types. createPortSection casts it
     * to DashboardCallbacks, so only a builder made by the second constructor can build port
     * sections without a ClassCastException.
     */
    public final Object state;

    public ServerViewBuilder(
      Context context,
      MainActivity activity,
      MethodReference state
    ) {
        // Only the activity is null-checked here. The context is stored as given, and in this
        // variant it alone supplies the density for dp.
        this.variant = 0;
        activity.getClass();
        this.context = context;
        this.activity = activity;
        this.state = state;
    } 

    /**
     * A ready item always gets the success color and check icon. A missing item is a warning with
     * a triangle when optional and a danger with an error circle otherwise, so (false, false)
     * yields Missing in the danger color.
     */
    public static DashboardStatus requirementStatus(
      boolean ready,
      boolean optional
    ) {
        if (ready) {
            return new DashboardStatus("Ready", ThemeColors.successColor, R.drawable.ic_status_check_circle);
        }
        return new DashboardStatus(
          "Missing",
          optional ? ThemeColors.warningColor : ThemeColors.dangerColor,
          optional ? R.drawable.ic_status_warning_triangle : R.drawable.ic_status_error_circle
        );
    } 

    /**
     * Gives the same result as requirementStatus(ready, true), so a missing item here is only ever
     * a warning.
     */
    public static DashboardStatus optionalStatus(
      boolean ready
    ) {
        return ready
          ? new DashboardStatus("Ready", ThemeColors.successColor, R.drawable.ic_status_check_circle)
          : new DashboardStatus("Missing", ThemeColors.warningColor, R.drawable.ic_status_warning_triangle);
    } 

    /**
     * Keeps the section's visibility, the chevron direction and the accessibility text in step.
     * GONE also removes the hidden body from layout, so the card shrinks. For the label Ports with
     * expanded false, the button reads Expand Ports.
     */
    public static final void setExpanded(
      LinearLayout target,
      ImageButton toggleButton,
      String label,
      boolean expanded
    ) {
        target.setVisibility(expanded ? View.VISIBLE : View.GONE);
        toggleButton.setImageResource(expanded ? R.drawable.ic_chevron_down : R.drawable.ic_chevron_right);
        toggleButton.setContentDescription((expanded ? "Collapse " : "Expand ").concat(label));
    } 

    /**
     * Produces a 24dp square chevron that always points right, tinted with the given color.
     */
    public ImageView createChevronIcon(int tint) {
        ImageView icon = new ImageView(this.context);

        icon.setImageResource(R.drawable.ic_chevron_right);
        icon.setColorFilter(tint);
        icon.setLayoutParams(
          new LinearLayout.LayoutParams(
            this.dp(24),
            this.dp(24)
          )
        );
        return icon;
    } 

    /**
     * Builds a card holding an icon badge, a title over a smaller value line, and a right chevron,
     * followed by a 1dp divider. The callback runs after the divider is added, so anything it
     * appends lands below the divider. The 12dp bottom margin set last spaces stacked rows apart.
     */
    public LinearLayout createInfoRow(
      int icon,
      String label,
      String value,
      Callback1 callback
    ) {
        Context context = this.context;

        LinearLayout row = ViewHelper.createCard(context);
        row.setPadding(
            this.dp(14),
            this.dp(12),
            this.dp(14),
            this.dp(12)
        );

        LinearLayout header = new LinearLayout(context);
        {
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(Gravity.CENTER_VERTICAL);

            int tint = ThemeColors.textPrimaryColor;

            header.addView(this.createIconBadge(icon, tint));

            LinearLayout labelGroup = new LinearLayout(context);
            labelGroup.setOrientation(LinearLayout.VERTICAL);
            labelGroup.setPadding(
                this.dp(12),
                0,
                this.dp(8),
                0
            );
            labelGroup.addView(ViewHelper.createLabel(labelGroup.getContext(), label, 17f));

            TextView infoValue = ViewHelper.createPlainText(labelGroup.getContext(), value);
            infoValue.setTextSize(12f);
            labelGroup.addView(infoValue);

            // Zero width with weight 1 lets the label column take all the space left by the badge
            // and chevron, which pushes the chevron to the right edge.
            header.addView(
              labelGroup,
              new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
              )
            );
            header.addView(this.createChevronIcon(tint));
            // Bottom padding separates the header from the divider added beneath it.
            header.setPadding(
                0,
                0,
                0,
                this.dp(10)
            );

            row.addView(header);
        }

        View separator = new View(context);
        separator.setBackgroundColor(ThemeColors.surfaceColor);

        separator.setLayoutParams(
          new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            this.dp(1)
          )
        );

        row.addView(separator);
        callback.call(row);

        ViewGroup.MarginLayoutParams rowParams = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT
        );
        rowParams.setMargins(
          0,
          0,
          0,
          this.dp(12)
        );

        row.setLayoutParams(rowParams);
        return row;
    } 

    // Variant 0 measures with the context, variant 1 with the activity.
    public final int dp(
      int value
    ) {
        float density;
        switch (this.variant) {
            default:
                density = value;
                Resources resources = this.activity.getResources();
                density *= resources.getDisplayMetrics().density;
                break;
            case 0:
                density = value;
                Context context = this.context;
                Resources contextResources = context.getResources();
                density *= contextResources.getDisplayMetrics().density;
                break;
        }
        // The cast truncates toward zero rather than rounding. For example, 14 at density 2.75
        // gives 38.5, which returns 38, and an input of 0 always gives 0.
        return (int) density;
    } 

    /**
     * Returns a 44dp square badge with a panel fill, a 1dp surface-colored border and 10dp
     * corners. The icon sits centered in a 24dp box and is scaled down only if it is larger than
     * that box.
     */
    public FrameLayout createIconBadge(int icon, int iconTint) {
        FrameLayout frameLayout = new FrameLayout(this.context);
        Context context = frameLayout.getContext();
        context.getClass();

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ThemeColors.panelColor);
        drawable.setStroke(
            ViewHelper.dp(context, 1),
            ThemeColors.surfaceColor
        );

        drawable.setCornerRadius(
            ViewHelper.dp(context, 10)
        );

        frameLayout.setBackground(drawable);

        ImageView imageView = new ImageView(frameLayout.getContext());
        imageView.setImageResource(icon);
        imageView.setColorFilter(iconTint);
        imageView.setScaleType(
          ImageView.ScaleType.CENTER_INSIDE
        );

        frameLayout.addView(imageView, new FrameLayout.LayoutParams(
          this.dp(24),
          this.dp(24),
          Gravity.CENTER
        ));

        frameLayout.setLayoutParams(
            new LinearLayout.LayoutParams(
              this.dp(44),
              this.dp(44)
            )
        );

        return frameLayout;
    } 

    /**
     * Returns a collapsible card titled with title, whose body holds one card per ServerState or a
     * muted note when the list is empty. The list is read as ServerState elements, and this.state
     * must be DashboardCallbacks. The body is built first and placed under the header last, and
     * setExpanded then sets its starting visibility from expanded.
     */
    public LinearLayout createPortSection(
      String title,
      ArrayList serverStates,
      boolean expanded,
      Callback1 callback
    ) {
        LinearLayout section = new LinearLayout(this.activity);
        section.setOrientation(LinearLayout.VERTICAL);
        section.removeAllViews();
        // An empty list shows a single muted note instead of cards; the header, divider and
        // collapse toggle are still built below.
        if (serverStates.isEmpty()) {
            TextView msg = new TextView(this.activity);
            msg.setText("No configured ports.");
            msg.setTextColor(ThemeColors.textMutedColor);
            msg.setTextSize(13f);
            msg.setPadding(
                0,
                ViewHelper.dp(this.activity, 4),
                0,
                0
            );

            msg.setLineSpacing(ViewHelper.dp(this.activity, 2), 1f);
            section.addView(msg);
        }
        else {
            for(ServerState state : (ArrayList<ServerState>) serverStates) {
                // Pending operations are looked up by the definition's id, separately for each
                // server.
                Map pending = ((DashboardCallbacks) this.state).dashboard.pendingOperations;

                ServerState shown = state;

                ServerDefinition result = shown.definition;
                String key = result.id;
                String label = result.name;

                PendingOperation operation = (PendingOperation) pending.get(key);
                String pendingLabel = operation != null
                  ? operation.label
                  : null;

                // A pending Starting swaps in a STARTING copy with flag 237, so Stop, Copy URL and
                // Open survive and only Start is cleared. Stopping uses flag 13, so that copy
                // allows no actions. Any other pending label leaves the state as reported.
                if(ZoneGazeUtils.equalsNullSafe(pendingLabel, "Starting")) {
                    shown = ServerState.copyWith(shown, ServerStatus.STARTING, "Starting " + label + "...", 237);
                }
                else if(ZoneGazeUtils.equalsNullSafe(pendingLabel, "Stopping")) {
                    shown = ServerState.copyWith(shown, ServerStatus.STOPPING, "Stopping " + label + "...", 13);
                }

                String url = shown.url;

                result = shown.definition;
                ServerStatus status = shown.status;

                // Each server gets its own rounded card holding its name, a description line, a
                // status row, then its button rows.
                LinearLayout card = new LinearLayout(this.activity);
                card.setOrientation(LinearLayout.VERTICAL);

                card.setBackground(ViewHelper.createRoundedBackground(
                  this.activity,
                  ThemeColors.deepPanelColor,
                  ThemeColors.dividerColor,
                  8
                ));
                card.setPadding(
                  this.dp(14),
                  this.dp(14),
                  this.dp(14),
                  this.dp(14)
                );

                ViewHelper.applyElevation(card, 1);
                card.addView(ViewHelper.createLabel(this.activity, result.name, 16f));

                Number number = shown.port;

                // With a live port the line reads like "desc • port 8080"; without one it lists
                // every configured port through formatIntRanges.
                String description = result.description + " • " + (number != null ? "port " + number.intValue()
                  : "ports ".concat(ZoneGazeUtils.formatIntRanges(result.ports)));

                card.addView(ViewHelper.createPlainText(this.activity, description));

                LinearLayout statusRow = new LinearLayout(this.activity);
                statusRow.setGravity(Gravity.CENTER_VERTICAL);
                statusRow.setOrientation(
                  LinearLayout.HORIZONTAL
                );

                statusRow.setPadding(
                  0,
                  this.dp(6),
                  0,
                  0
                );

                // Lowercasing and then uppercasing with Locale.ROOT leaves the enum name in
                // capitals whatever the device language, so RUNNING shows as RUNNING. ROOT avoids
                // locale-specific case rules such as the Turkish dotless i.
                String stateName = status.name();
                Locale locale = Locale.ROOT;
                stateName = stateName.toLowerCase(locale);

                int color = ViewHelper.colorForState(status);
                TextView stateText = new TextView(this.activity);

                String stateLabel = stateName.toUpperCase(locale);
                stateText.setText(stateLabel);
                stateText.setGravity(
                  Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL
                );

                stateText.setTextColor(color);
                stateText.setTextSize(11.0F);
                stateText.setTypeface(Typeface.DEFAULT_BOLD);
                stateText.setBackground(ViewHelper.createRoundedBackground(
                  this.activity,
                  ThemeColors.panelColor,
                  color,
                  999
                ));

                stateText.setPadding(
                  ViewHelper.dp(this.activity, 8),
                  ViewHelper.dp(this.activity, 3),
                  ViewHelper.dp(this.activity, 8),
                  ViewHelper.dp(this.activity, 3)
                );

                ViewGroup.MarginLayoutParams margin = new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.WRAP_CONTENT,
                  LinearLayout.LayoutParams.WRAP_CONTENT
                );

                margin.setMargins(
                  0,
                  0,
                  this.dp(8),
                  0
                );

                statusRow.addView(stateText, margin);

                // Prefers the URL, then the diagnostic (which the pending overlay sets to
                // "Starting name..." or "Stopping name..."), then a fixed fallback.
                String urlLabel = url != null
                  ? url
                  : shown.diagnostic != null
                    ? shown.diagnostic
                    : "No live port detected";

                TextView urlText = ViewHelper.createPlainText(this.activity, urlLabel);

                urlText.setTextColor(ViewHelper.colorForState(status));
                // Only a real URL becomes tappable and underlined. Diagnostics and the fallback
                // stay as plain text in the state color.
                if(url != null) {
                    urlText.setClickable(true);
                    urlText.setFocusable(true);

                    urlText.setPaintFlags(
                      urlText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG
                    );

                    urlText.setOnClickListener(new ViewClickListener(this, shown, 2));
                }

                statusRow.addView(
                  urlText,
                  new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1f
                  )
                );

                card.addView(statusRow);

                LinearLayout buttonRows = new LinearLayout(this.activity);
                buttonRows.setOrientation(LinearLayout.VERTICAL);

                buttonRows.setPadding(
                  0,
                  this.dp(12),
                  0,
                  0
                );

                // Buttons are collected here and laid out afterwards, so the order of adding fixes
                // their position: Start or the pending button first, then Stop, Copy URL and Open.
                ArrayList<Button> buttons = new ArrayList<Button>();
                // While an operation is pending, its label becomes one disabled, dimmed button,
                // and Start is not offered whatever canStart says.
                if (pendingLabel != null) {
                    Button pendingButton = ViewHelper.createButton(
                      this.activity,
                      pendingLabel,
                      false,
                      new NoOpCallback(1)
                    );
                    pendingButton.setEnabled(false);
                    pendingButton.setTextColor(ThemeColors.textMutedColor);
                    pendingButton.setAlpha(0.65F);
                    buttons.add(pendingButton);
                }
                else {
                    if(shown.canStart) {
                        buttons.add(
                          ViewHelper.createButton(
                            this.activity,
                            "Start",
                            true,
                            new ServerCardAction(this, shown, 0)
                          )
                        );
                    }
                    else {
                        // A zone server with no URL and no start permission still shows a
                        // greyed-out Start button; any other server simply omits it.
                        if(result.section == PortKind.ZONE &&
                          url == null) {
                            Button startButton = ViewHelper.createButton(
                              this.activity,
                              "Start",
                              false,
                              new NoOpCallback(1));

                            startButton.setEnabled(false);
                            startButton.setTextColor(ThemeColors.textMutedColor);
                            startButton.setAlpha(0.65F);
                            buttons.add(startButton);
                        }
                    }
                }

                // Stop, Copy URL and Open follow the flags even while an operation is pending. For
                // Starting they carry over from the reported state, and for Stopping copyWith has
                // already cleared them.
                if(shown.canStop) {
                    buttons.add(ViewHelper.createButton(
                      this.activity,
                      "Stop",
                      false,
                      new ServerCardAction(this, shown, 1)
                    ));
                }

                if(shown.canCopyUrl) {
                    buttons.add(ViewHelper.createButton(
                      this.activity,
                      "Copy URL",
                      false,
                      new ServerCardAction(this, shown, 2)
                    ));
                }

                if(shown.canOpen) {
                    buttons.add(ViewHelper.createButton(
                      this.activity,
                      "Open",
                      true,
                      new ServerCardAction(this, shown, 3)
                    ));
                }

                // Lay the buttons out two per row.
                int size = buttons.size();
                int perRow = 2;

                // rowCount is the button count divided by 2 and rounded up, and it only presizes
                // the list: 5 buttons give 2 + 1 = 3 rows.
                int rowCount = size / perRow;
                int remainder = 1;

                if (size % perRow == 0)
                    remainder = 0;

                rowCount = rowCount + remainder;

                ArrayList<List<Button>> rowList = new ArrayList<List<Button>>(rowCount);

                int start = 0;
                // Each pass takes min(2, size - start) buttons from start, so 5 buttons become
                // [0,1], [2,3] and [4]. With no buttons the loop never runs and no action row is
                // added.
                while (start >= 0 && start < size) {
                    int count = size - start;
                    if (perRow <= count)
                        count = perRow;

                    ArrayList<Button> row = new ArrayList<Button>(count);
                    for (int n = 0; n < count; n++) {
                        row.add(buttons.get(n + start));
                    }
                    rowList.add(row);
                    start += perRow;
                }

                for (List<Button> row : rowList) {
                    LinearLayout actionRow = new LinearLayout(this.activity);
                    actionRow.setOrientation(
                      LinearLayout.HORIZONTAL
                    );

                    for (View btn : row) {
                        // Zero width with weight 1 splits a row evenly between its buttons, so a
                        // lone button in the last row spans the full width.
                        ViewGroup.MarginLayoutParams buttonParams = new LinearLayout.LayoutParams(
                          0,
                          this.dp(42),
                          1f
                        );

                        // The 8dp right and bottom margins space buttons apart within a row and
                        // between rows.
                        buttonParams.setMargins(
                          0,
                          0,
                          this.dp(8),
                          this.dp(8)
                        );

                        btn.setLayoutParams(buttonParams);
                        actionRow.addView(btn);
                    }
                    buttonRows.addView(actionRow);
                }

                card.addView(buttonRows);

                // A 10dp gap goes under each server card to separate consecutive cards within the
                // section.
                ViewGroup.MarginLayoutParams cardParams = new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.MATCH_PARENT,
                  LinearLayout.LayoutParams.WRAP_CONTENT
                );

                cardParams.setMargins(
                  0,
                  0,
                  0,
                  this.dp(10)
                );

                card.setLayoutParams(cardParams);

                section.addView(card);
            }
        }

        // The outer card holds a header with the title and the collapse arrow, a 1dp divider, then
        // the section body built above.
        LinearLayout card = ViewHelper.createCard(this.activity);
        card.setPadding(
          0,
          0,
          0,
          this.dp(12)
        );

        ImageButton arrowButton = new ImageButton(this.activity);
        LinearLayout header = new LinearLayout(this.activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);

        header.setMinimumHeight(this.dp(54));
        header.setPadding(
            this.dp(16),
            0,
            this.dp(14),
            0
        );

        TextView headerText = ViewHelper.createSectionLabel(this.activity, title);
        headerText.setPadding(
            0,
            0,
            this.dp(8),
            0
        );

        // Weight 1 lets the title absorb the free width, so the 28dp arrow stays at the right
        // edge.
        header.addView(
          headerText,
          new LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1f
          )
        );

        ViewHelper.styleIconButton(arrowButton);
        header.addView(
          arrowButton,
          new LinearLayout.LayoutParams(
            this.dp(28),
            this.dp(28)
          )
        );

        card.addView(header);

        View divider = new View(this.activity);
        divider.setBackgroundColor(ThemeColors.surfaceColor);

        divider.setLayoutParams(
          new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            this.dp(1)
          )
        );

        card.addView(divider);
        section.setPadding(
          this.dp(14),
          this.dp(12),
          this.dp(14),
          0
        );

        card.addView(section);
        // The arrow's listener is given the section, the caller's callback, the arrow itself and
        // the title. The header gets a separate listener that holds the arrow button.
        arrowButton.setOnClickListener(
          new VisibilityToggleListener(section, callback, arrowButton, title)
        );

        header.setOnClickListener(
          new ClickHandler(1, arrowButton)
        );

        // Sets the starting visibility, chevron and description from expanded once the body is
        // inside the card and both listeners are attached.
        setExpanded(
          section,
          arrowButton,
          title,
          expanded
        );

        // A larger 20dp bottom margin separates consecutive section cards.
        ViewGroup.MarginLayoutParams cardParams = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT
        );

        cardParams.setMargins(
          0,
          0,
          0,
          this.dp(20)
        );

        card.setLayoutParams(cardParams);

        return card;
    } 

    /**
     * Builds a row at least 36dp tall: a 20dp icon tinted with the status color, a label in the
     * primary color that takes the free width, and the status text right-aligned in the icon's
     * color.
     */
    public LinearLayout createStatusRow(
      String label,
      DashboardStatus status
    ) {
        LinearLayout row = new LinearLayout(this.context);
        {
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinimumHeight(this.dp(36));

            ImageView icon = new ImageView(this.context);
            icon.setImageResource(status.icon);

            int statusColor = status.color;
            icon.setColorFilter(statusColor);

            ViewGroup.MarginLayoutParams iconParams = new LinearLayout.LayoutParams(
              this.dp(20),
              this.dp(20)
            );

            iconParams.setMargins(
              0,
              0,
              this.dp(12),
              0
            );

            icon.setLayoutParams(iconParams);
            row.addView(icon);

            TextView text = new TextView(this.context);
            text.setText(label);
            text.setTextColor(ThemeColors.textPrimaryColor);
            text.setTextSize(14f);

            row.addView(
              text,
              new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
              )
            );

            TextView lblStatus = new TextView(this.context);
            lblStatus.setText(status.label);
            lblStatus.setTextColor(statusColor);
            lblStatus.setTextSize(14f);
            lblStatus.setGravity(Gravity.END);

            row.addView(lblStatus);
        }
        return row;
    } 

    public ServerViewBuilder(
      MainActivity activity,
      MainActivity context,
      DashboardCallbacks state
    ) {
        // Variant 1 makes dp read density from the activity. Here the context and activity are
        // both MainActivity, and neither is null-checked.
        this.variant = 1;
        this.activity = activity;
        this.context = context;
        this.state = state;
    }
}
