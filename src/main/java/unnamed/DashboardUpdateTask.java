/*
 * Applies a finished poll result to the dashboard on the main activity: it clears or keeps the
 * pending-transition marker, renders the snapshot, sets the refresh text, schedules the next poll
 * and checks service states. A server/label transition that is still pending after rendering gets
 * a retry scheduled, so the dashboard keeps polling until the transition completes.
 */
package unnamed;

import android.text.format.DateFormat;

import com.pelmetix.app.MainActivity;

public final class DashboardUpdateTask implements Callback {
    /**
     * The transition label checked against the snapshot to decide whether the pending marker
     * stays.
     */
    public final String label;
    public final MainActivity activity;
    public final String serverId;
    public final ServerSnapshot snapshot;
    public final ServerState state;

    public DashboardUpdateTask(String label, MainActivity activity, String serverId, ServerSnapshot snapshot, ServerState state) {
        this.label = label;
        this.activity = activity;
        this.serverId = serverId;
        this.snapshot = snapshot;
        this.state = state;
    }

    @Override
    public final Object call() {
        ServerSnapshot serverSnapshot = this.snapshot;
        MainActivity mainActivity = this.activity;
        // Once the transition for this server and label is no longer pending, the pending marker
        // on the dashboard is cleared before rendering.
        if (!MainActivity.isTransitionPending(serverId, label, serverSnapshot)) {
            DashboardView dashboardView = mainActivity.dashboard;
            if (dashboardView == null) {
                ZoneGazeUtils.throwLateinit("dashboard");
                throw null;
            }
            // Passing null as the pending value removes the marker for this server before the
            // snapshot is drawn.
            dashboardView.updatePending(serverId, null);
        }
        DashboardView dashboardView2 = mainActivity.dashboard;
        if (dashboardView2 == null) {
            ZoneGazeUtils.throwLateinit("dashboard");
            throw null;
        }
        dashboardView2.render(serverSnapshot, false);
        DashboardView dashboardView3 = mainActivity.dashboard;
        if (dashboardView3 == null) {
            ZoneGazeUtils.throwLateinit("dashboard");
            throw null;
        }
        ServerState serverState = this.state;
        String refreshText = serverState.diagnostic;
        // A diagnostic message takes the place of the time stamp; without one the text reads like
        // "Updated 3:04:05 PM" from the snapshot's updatedAt.
        if (refreshText == null) {
            refreshText = "Updated " + DateFormat.format("h:mm:ss a", serverSnapshot.updatedAt);
        }
        dashboardView3.setRefreshState(refreshText, false);
        // Polling is scheduled from the new snapshot after rendering, so the next poll is based on
        // the state just shown.
        mainActivity.scheduleNextPoll(serverSnapshot);
        mainActivity.checkServiceStates(serverSnapshot);
        // While the transition is still pending, a retry is scheduled with 60 attempts for this
        // same server and label.
        if (MainActivity.isTransitionPending(serverId, label, serverSnapshot)) {
            mainActivity.scheduleRetry(60, serverId, label);
        }
        return ViewHelper.UNIT;
    }
}
