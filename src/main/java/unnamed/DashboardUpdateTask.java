package unnamed;

import android.text.format.DateFormat;

import com.pelmetix.app.MainActivity;

/**
 * Applies a fresh server snapshot to the dashboard, then schedules the next poll.
 */
public final class DashboardUpdateTask implements Callback {
    public final String name;
    public final MainActivity activity;
    public final String address;
    public final ServerSnapshot snapshot;
    public final ServerState state;

    public DashboardUpdateTask(String str, MainActivity mainActivity, String str2, ServerSnapshot serverSnapshot, ServerState serverState) {
        this.name = str;
        this.activity = mainActivity;
        this.address = str2;
        this.snapshot = serverSnapshot;
        this.state = serverState;
    }

    @Override // unnamed.Callback
    public final Object call() {
        String str = this.address;
        String str2 = this.name;
        ServerSnapshot serverSnapshot = this.snapshot;
        MainActivity mainActivity = this.activity;
        // Once the transition for this address and name is no longer pending, the pending marker
        // on the dashboard is cleared before rendering.
        if (!MainActivity.isTransitionPending(str, str2, serverSnapshot)) {
            DashboardView dashboardView = mainActivity.dashboard;
            if (dashboardView == null) {
                ZoneGazeUtils.throwLateinit("dashboard");
                throw null;
            }
            dashboardView.updatePending(str, null);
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
        String str3 = serverState.diagnostic;
        // A diagnostic message takes priority; without one the time of the snapshot is shown
        // instead.
        if (str3 == null) {
            str3 = "Updated " + DateFormat.format("h:mm:ss a", serverSnapshot.updatedAt);
        }
        dashboardView3.setRefreshState(str3, false);
        mainActivity.scheduleNextPoll(serverSnapshot);
        mainActivity.checkServiceStates(serverSnapshot);
        // While the transition is still pending, a retry is scheduled with 60 attempts for this
        // same address and name.
        if (MainActivity.isTransitionPending(str, str2, serverSnapshot)) {
            mainActivity.scheduleRetry(60, str, str2);
        }
        return ViewHelper.UNIT;
    }
}
