/*
 * Builds a card that shows one server's runtime status and an action button, and repaints both
 * from a ServerSnapshot. The constructor lays out an indicator dot and status text in a row, then
 * a message line and a full-width button. updateStatus picks the "zonegaze-flow" server, or the
 * first server, and colours and labels it by status. It pulses the dot during transitions and
 * rebinds the button to one of that server's actions, or disables it while an operation is
 * pending. setStatus changes only the message line.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetix.app.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class StatusPanel extends LinearLayout {
   public final MainActivity activity;
   public final View indicator;
   public final TextView statusText;
   public final TextView messageView;
   public final Button actionButton;
   /**
    * Converts with the display density and truncates: 11 dp at density 2.75 gives 30 px.
    */
   public final int dpToPx(int dp) {
      Context context = this.getContext();
      context.getClass();
      return (int) ((float) dp * context.getResources().getDisplayMetrics().density);
   }

   /**
    * Each call returns a new drawable with a 1 dp stroke; radiusDp is converted through
    * ViewHelper.dp.
    */
   public final GradientDrawable createBackground(int fillColor, int strokeColor, int radiusDp) {
      Context context = this.getContext();
      context.getClass();
      GradientDrawable backgroundDrawable = new GradientDrawable();
      backgroundDrawable.setColor(fillColor);
      backgroundDrawable.setStroke(ViewHelper.dp(context, 1), strokeColor);
      backgroundDrawable.setCornerRadius((float) ViewHelper.dp(context, radiusDp));
      return backgroundDrawable;
   }

   public final void setActionButton(String label, boolean enabled, Callback action) {
      Button button = this.actionButton;
      button.setText(label);
      button.setEnabled(enabled);
      // Disabled buttons drop to 65% opacity and use muted panel colours for text, fill and
      // stroke.
      button.setAlpha(enabled ? 1.0F : 0.65F);
      button.setTextColor(enabled ? ThemeColors.backgroundAltColor : ThemeColors.textMutedColor);
      button.setBackground(this.createBackground(
            enabled ? ThemeColors.accentAltColor : ThemeColors.panelColor,
            enabled ? ThemeColors.accentAltColor : ThemeColors.surfaceColor,
            6));
      // Each call replaces the click listener; callers pass a null action only together with
      // enabled false.
      button.setOnClickListener(new ViewClickListener(this, action, 1));
   }

   public final void updateStatus(ServerSnapshot snapshot, LinkedHashMap pendingByServer) {
      snapshot.getClass();
      pendingByServer.getClass();
      // Linear search by definition id; the loop leaves element null when nothing matches,
      // including when the list is empty.
      ArrayList servers = snapshot.zone;
      int size = servers.size();
      int index = 0;
      Object element;
      do {
         if (index >= size) {
            element = null;
            break;
         }
         element = servers.get(index);
         index++;
      } while (!((ServerState) element).definition.id.equals("zonegaze-flow"));

      ServerState server = (ServerState) element;
      // Fall back to the first server when the expected one is absent.
      if (server == null) {
         server = (ServerState) (servers.isEmpty() ? null : servers.get(0));
      }

      ServerStatus status;
      // A missing server or a null status is displayed as STOPPED.
      if (server == null || (status = server.status) == null) {
         status = ServerStatus.STOPPED;
      }

      int color;
      // Colour follows the ordinal: 0 muted, 1–2 warning, 3–4 success, 5–6 danger. Reordering or
      // adding ServerStatus constants changes this mapping, and an unhandled ordinal throws
      // StateException.
      switch (status.ordinal()) {
         case 0:
            color = ThemeColors.textMutedColor;
            break;
         case 1:
         case 2:
            color = ThemeColors.warningColor;
            break;
         case 3:
         case 4:
            color = ThemeColors.successColor;
            break;
         case 5:
         case 6:
            color = ThemeColors.dangerColor;
            break;
         default:
            throw new StateException();
      }

      String label;
      // Ordinals 3 and 4 both read Running; this switch must stay in step with the colour switch
      // above.
      switch (status.ordinal()) {
         case 0:
            label = "Stopped";
            break;
         case 1:
            label = "Starting";
            break;
         case 2:
            label = "Stopping";
            break;
         case 3:
         case 4:
            label = "Running";
            break;
         case 5:
            label = "Blocked";
            break;
         case 6:
            label = "Failed";
            break;
         default:
            throw new StateException();
      }

      TextView statusView = statusText;
      statusView.setText(label);
      statusView.setTextColor(color);
      GradientDrawable indicatorDrawable = new GradientDrawable();
      indicatorDrawable.setShape(GradientDrawable.OVAL);
      indicatorDrawable.setColor(color);
      View indicatorView = indicator;
      indicatorView.setBackground(indicatorDrawable);
      // Any status other than STARTING or STOPPING clears a pulse left over from an earlier
      // update.
      if (status != ServerStatus.STARTING && status != ServerStatus.STOPPING) {
         indicatorView.clearAnimation();
      } else {
         // Pulse the indicator while a transition is in progress.
         Animation pulse = new AlphaAnimation(1.0F, 0.4F);
         pulse.setDuration(1000L);
         // Repeat mode 2 reverses each cycle, and count -1 repeats without end, so the dot fades
         // to 40% alpha and back every 2 seconds.
         pulse.setRepeatMode(2);
         pulse.setRepeatCount(-1);
         indicatorView.startAnimation(pulse);
      }

      PendingOperation pending;
      String verb;
      // The pending map is keyed by server id, and the pending operation's label becomes the verb;
      // for example, a label "Starting" shows a disabled "Starting ZoneGaze Flow..." button.
      if (server != null && (pending = (PendingOperation) pendingByServer.get(server.definition.id)) != null) {
         verb = pending.label;
      } else {
         verb = null;
      }

      // Checks run in order: pending operation, then no server, then canOpen, canStart and
      // canStop. If none applies, the button reads Start but is disabled.
      if (verb != null) {
         this.setActionButton(verb.concat(" ZoneGaze Flow..."), false, null);
      } else if (server == null) {
         this.setActionButton("Launch ZoneGaze Flow", false, null);
      } else if (server.canOpen) {
         this.setActionButton("Open ZoneGaze Flow", true, new IndexedAction(this, server, 0));
      } else if (server.canStart) {
         this.setActionButton("Start ZoneGaze Flow", true, new IndexedAction(this, server, 1));
      } else if (server.canStop) {
         this.setActionButton("Stop ZoneGaze Flow", true, new IndexedAction(this, server, 2));
      } else {
         this.setActionButton("Start ZoneGaze Flow", false, null);
      }
   }

   public final void setStatus(String text) {
      text.getClass();
      this.messageView.setText(text);
   }

   public StatusPanel(MainActivity context, MainActivity activity) {
      super(context);
      this.activity = activity;
      indicator = new View(context);
      statusText = new TextView(context);
      messageView = new TextView(context);
      // The button starts with a NoOpCallback action, which returns UNIT and does nothing, until
      // updateStatus calls setActionButton.
      actionButton = ViewHelper.createFullWidthButton(context, "Launch ZoneGaze Flow", true, new NoOpCallback(0));
      this.setOrientation(LinearLayout.VERTICAL);
      this.setBackground(this.createBackground(ThemeColors.deepPanelColor, ThemeColors.surfaceColor, 8));
      this.setPadding(dpToPx(18), dpToPx(18), dpToPx(18), dpToPx(16));
      LinearLayout row = new LinearLayout(context);
      row.setOrientation(LinearLayout.HORIZONTAL);
      row.setGravity(Gravity.CENTER_VERTICAL);
      ViewGroup.MarginLayoutParams indicatorParams = new LinearLayout.LayoutParams(dpToPx(11), dpToPx(11));
      indicatorParams.setMargins(0, 0, dpToPx(14), 0);
      row.addView(indicator, indicatorParams);
      LinearLayout col = new LinearLayout(context);
      col.setOrientation(LinearLayout.VERTICAL);
      col.addView(ViewHelper.createSectionLabel(context, "Runtime Status"));
      statusText.setTextSize(22.0F);
      statusText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
      statusText.setPadding(0, dpToPx(8), 0, 0);
      col.addView(statusText);
      // Width 0 with weight 1 gives the column all remaining width.
      row.addView(col, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
      this.addView(row);
      messageView.setTextColor(ThemeColors.textMutedColor);
      messageView.setTextSize(14.0F);
      messageView.setPadding(dpToPx(25), dpToPx(10), 0, dpToPx(12));
      this.addView(messageView);
      this.addView(actionButton);
      // The card fills its parent's width and leaves a 20 dp gap below it.
      ViewGroup.MarginLayoutParams cardParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      cardParams.setMargins(0, 0, 0, dpToPx(20));
      this.setLayoutParams(cardParams);
   }
}
