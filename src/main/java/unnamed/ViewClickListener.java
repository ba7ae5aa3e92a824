/*
 * One click listener class serves several kinds of views, chosen by an integer kind; action and
 * callback hold different objects per kind and are cast accordingly. Kind 0 runs an enabled
 * dashboard action's handler, kind 1 and the default run a button's callback after haptic
 * feedback, kind 2 opens a service UI for a server state, and kind 3 copies a known Termux command
 * or the Termux setting. Passing objects of the wrong type for a kind fails with
 * ClassCastException on click.
 */
package unnamed;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelmetix.app.MainActivity;

public final class ViewClickListener implements View.OnClickListener {
    public final Object action;
    public final Object callback;
    public final int kind;

    public ViewClickListener(Object action, Object callback, int kind) {
        this.kind = kind;
        this.action = action;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object callback = this.callback;
        Object action = this.action;

        switch (kind) {
            case 0:
                {
                    DashboardAction dashboardAction = (DashboardAction) action;
                    View row = (LinearLayout) callback;
                    // A disabled action ignores the click completely, with no haptic feedback; an
                    // enabled one still gives feedback even when its handler is null.
                    if (dashboardAction.enabled) {
                        row.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        Callback onClick = dashboardAction.onClick;
                        if (onClick != null) {
                            onClick.call();
                        }
                    }
                    return;
                }
            case 1:
                {
                    StatusPanel item = (StatusPanel) action;
                    Callback onClick = (Callback) callback;
                    // Feedback comes from the panel's action button, not the clicked view, and the
                    // callback may be null.
                    item.actionButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    if (onClick != null) {
                        onClick.call();
                    }
                    return;
                }
            case 2:
                {
                    ServerViewBuilder viewBuilder = (ServerViewBuilder) action;
                    // The state object is passed unchanged to the activity, which decides what to
                    // open.
                    ServerState state = (ServerState) callback;
                    ((MainActivity) viewBuilder.context).openServiceUi(state);
                    return;
                }
            case 3:
                {
                    String command = (String) action;
                    MainActivity activity = (MainActivity) ((LayoutBuilder) callback).activity;
                    // The command is matched by exact text against two known strings; any other
                    // command, including small variations, copies the Termux setting instead.
                    if (command.equals("printf '%s\\n' '--- setup.status ---'; cat ~/zonegaze-flow/setup.status 2>/dev/null || true; printf '%s\\n' '--- setup.log ---'; tail -n 120 ~/zonegaze-flow/logs/setup.log || echo 'No setup log found yet'")) {
                        activity.copyToClipboard("Termux setup log command",
                                "printf '%s\\n' '--- setup.status ---'; cat ~/zonegaze-flow/setup.status 2>/dev/null || true; printf '%s\\n' '--- setup.log ---'; tail -n 120 ~/zonegaze-flow/logs/setup.log || echo 'No setup log found yet'");
                        DashboardView dashboard = activity.dashboard;
                        dashboard.setStatus("Setup log command copied. Paste it in Termux.");
                    } else if (command.equals("termux-change-repo; apt update && apt full-upgrade -y")) {
                        activity.copyToClipboard("Termux package repair command", "termux-change-repo; apt update && apt full-upgrade -y");
                        DashboardView dashboard = activity.dashboard;
                        dashboard.setStatus("Termux repair command copied. Paste it in Termux.");
                    } else {
                        activity.copyTermuxSetting();
                    }
                    return;
                }
            default:
                {
                    View button = (Button) action;
                    Callback onClick = (Callback) callback;
                    // Feedback is played on the button before its callback runs, as in kind 1.
                    button.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    onClick.call();
                    return;
                }
        }
    }
}
