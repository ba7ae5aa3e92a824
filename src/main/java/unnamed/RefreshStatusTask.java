/*
 * Applies a refreshed snapshot after a service action and keeps polling while that service's
 * transition is still in progress. It renders the zone and shows either a progress or an "Updated"
 * message. It then schedules the next regular poll. While the transition is pending and mode is
 * above 1, it schedules another retry with mode - 1, so mode acts as a count of attempts left.
 */
package unnamed;

import android.text.format.DateFormat;

import com.pelmetix.app.MainActivity;

public final class RefreshStatusTask
implements Callback {
    public final MainActivity activity;
    public final String zoneKey;
    public final String zoneLabel;
    public final ServerSnapshot zone;
    public final int mode;

    public RefreshStatusTask(MainActivity activity, String zoneKey, String zoneLabel, ServerSnapshot zone, int mode) {
        this.activity = activity;
        this.zoneKey = zoneKey;
        this.zoneLabel = zoneLabel;
        this.zone = zone;
        this.mode = mode;
    }

    @Override
    public Object call() {
        boolean serviceTransitionPending = MainActivity.isTransitionPending(zoneKey, zoneLabel, zone);
        // Pending markers are cleared when the transition is no longer pending or on the last
        // attempt (mode 1), so the spinner stops once retries run out.
        if (!serviceTransitionPending || mode == 1) {
            activity.pendingKeys.remove(zoneKey);
            activity.dashboard.updatePending(zoneKey, null);
        }
        activity.dashboard.render(zone, false);
        String refreshMessage;
        // The progress text joins the label and the definition's name, or "server" when the
        // service or its definition is missing: label X with name Y gives "X Y...".
        if (serviceTransitionPending && mode > 1) {
            ServerState service = MainActivity.findService(zoneKey, zone);
            ServerDefinition definition;
            String serviceName;
            if (service != null && (definition = service.definition) != null) {
                serviceName = definition.name;
            } else {
                serviceName = "server";
            }
            refreshMessage = zoneLabel + " " + serviceName + "...";
        } else {
            // Shows the snapshot's own update time, for example "Updated 3:04:05 PM".
            refreshMessage = "Updated " + DateFormat.format("h:mm:ss a", zone.updatedAt).toString();
        }
        activity.dashboard.setRefreshState(refreshMessage, false);
        activity.scheduleNextPoll(zone);
        if (serviceTransitionPending && mode > 1) {
            // Counts down: mode 3 retries with 2, then 2 retries with 1. At mode 1 the check above
            // clears the pending marker and no further retry is scheduled.
            activity.scheduleRetry(mode - 1, zoneKey, zoneLabel);
        }
        return ViewHelper.UNIT;
    }
}
