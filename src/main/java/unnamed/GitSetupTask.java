/*
 * Kind 0 is built from an action, and kinds 2 and 3 from a LayoutBuilder and three text fields.
 * Kind 0 runs the action, rebuilds the dashboard on the same worker thread, and posts both results
 * to the UI handler. Kind 2 stores the raw field text in preferences, then queues a kind 3 task
 * through runTermuxAction. Any kind other than 0 and 2 builds a git config script from the trimmed
 * name and email and runs it ahead of Termux's probe script.
 */
package unnamed;

import android.widget.EditText;

import com.pelmetix.app.MainActivity;

/**
 * Kind 0 runs a start or stop action on its worker thread and hands the result to
 * DashboardUpdateTask; kind 2 saves the Git account, and kind 3 sets it in Termux's git config.
 */
public final class GitSetupTask implements Callback {
    public final int kind;
    public final Callback action;
    public final MainActivity activity;
    public final String actionName;
    public final String id;
    public final LayoutBuilder helper;
    public final EditText nameInput;
    public final EditText emailInput;
    public final EditText hostInput;

    public GitSetupTask(Callback action, MainActivity activity, String actionName, String id) {
        this(0, action, activity, actionName, id, null, null, null, null);
    }

    public GitSetupTask(LayoutBuilder helper, EditText nameInput, EditText emailInput, EditText hostInput, int kind) {
        // The activity is taken from the helper and cast, so the helper must belong to a
        // MainActivity.
        this(kind, null, (MainActivity) helper.activity, null, null, helper, nameInput, emailInput, hostInput);
    }

    private GitSetupTask(int kind, Callback action, MainActivity activity, String actionName, String id, LayoutBuilder helper,
                         EditText nameInput, EditText emailInput, EditText hostInput) {
        this.kind = kind;
        this.action = action;
        this.activity = activity;
        this.actionName = actionName;
        this.id = id;
        this.helper = helper;
        this.nameInput = nameInput;
        this.emailInput = emailInput;
        this.hostInput = hostInput;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0: {
                // The action must return a ServerState; the dashboard is rebuilt only after it
                // finishes, so the snapshot reflects the start or stop.
                ServerState state = (ServerState) action.call();
                ServerSnapshot snapshot = activity.controller.buildDashboard();
                // DeferredTask kind 1 runs the update on the handler's thread and skips it if the
                // activity was destroyed in the meantime.
                activity.uiHandler.post(new DeferredTask(activity, new DashboardUpdateTask(actionName, activity, id, snapshot, state), 1));
                return ViewHelper.UNIT;
            }
            case 2: {
                // Untrimmed text is saved here, while kind 3 trims the name and email before
                // writing them to git config. The host field is never used by the script.
                activity.controller.saveGitAccount(nameInput.getText().toString(), emailInput.getText().toString(), hostInput.getText().toString());
                activity.runTermuxAction("Saving Git account in Termux...", new GitSetupTask(helper, nameInput, emailInput, hostInput, 3));
                return ViewHelper.UNIT;
            }
            default: {
                String name = StringUtils.trimSequence(nameInput.getText().toString()).toString();
                String email = StringUtils.trimSequence(emailInput.getText().toString()).toString();
                // A blank name or email adds no line, so with both blank the script is only the
                // probe script. With a name and an empty email, it is one user.name line quoted by
                // shellQuote, followed by the probe.
                String script = (StringUtils.isBlank(name) ? "" : "git config --global user.name " + ZoneGazeUtils.shellQuote(name) + "\n")
                        + (StringUtils.isBlank(email) ? "" : "git config --global user.email " + ZoneGazeUtils.shellQuote(email) + "\n")
                        + TermuxBridge.PROBE_SCRIPT;
                // runGitProbe's result is returned as this callback's result.
                return activity.controller.termux.runGitProbe("Git account setup", script, "Sets the Git account in Termux.", 0);
            }
        }
    }
}
