package unnamed;

import com.pelmetix.app.MainActivity;

/**
 * One poll of a pending start or stop: kind 1 moves the work to a daemon thread as kind 0, which
 * builds the dashboard and hands it to RefreshStatusTask on the UI thread.
 */
public final class StatusRefreshTask implements Callback {
    public final MainActivity activity;
    public final String key;
    public final String label;
    public final int attempt;
    public final int kind;

    public StatusRefreshTask(MainActivity activity, String key, String label, int attempt, int kind) {
        this.activity = activity;
        this.key = key;
        this.label = label;
        this.attempt = attempt;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        // Kind 1 only spawns the worker, so buildDashboard never runs on the calling thread.
        if (kind == 1) {
            ZoneGazeUtils.startDaemonThread("zone-server-refresh", new StatusRefreshTask(activity, key, label, attempt, 0), 23);
            return ViewHelper.UNIT;
        }
        ServerSnapshot snapshot = activity.controller.buildDashboard();
        // The snapshot reaches the UI thread through uiHandler; attempt passes through unchanged.
        activity.uiHandler.post(new DeferredTask(activity, new RefreshStatusTask(activity, key, label, snapshot, attempt), 1));
        return ViewHelper.UNIT;
    }
}
