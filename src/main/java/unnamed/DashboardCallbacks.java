/*
 * Saves the dashboard's port-section expand state and starts manual refreshes, with the
 * constructor's kind choosing the behavior. In call(Object), kind 0 sets and saves the zone-ports
 * flag, and any other kind does the same for the other-ports flag; both use the same preferences
 * file. In call(), kind 2 clears the host's retry flag and starts a refresh; other kinds return
 * the dashboard's pendingOperations object.
 */
package unnamed;

import android.content.Context;

import com.pelmetix.app.MainActivity;

public final class DashboardCallbacks implements Callback1, Callback, RefreshListener {
    public final int kind;
    public final DashboardView dashboard;

    public DashboardCallbacks(DashboardView dashboard, int kind) {
        this.kind = kind;
        this.dashboard = dashboard;
    }

    @Override
    public Object call(Object value) {
        switch (kind) {
            case 0: {
                boolean expanded = (boolean) value;
                dashboard.zonePortsExpanded = expanded;
                Context context = dashboard.getContext();
                // apply() writes the preference in the background, so the toggle does not block
                // the UI thread; the field assignment above it makes the new state visible at
                // once.
                context.getSharedPreferences("zonegaze_flow_dashboard", Context.MODE_PRIVATE).edit()
                        .putBoolean("zone_ports_expanded", expanded).apply();
                return ViewHelper.UNIT;
            }
            default:
                boolean expanded = (boolean) value;
                dashboard.otherPortsExpanded = expanded;
                Context context = dashboard.getContext();
                context.getSharedPreferences("zonegaze_flow_dashboard", Context.MODE_PRIVATE).edit()
                        .putBoolean("other_ports_expanded", expanded).apply();
                return ViewHelper.UNIT;
        }

    }

    @Override
    public Object call() {
        switch (kind) {
            case 2:
                    MainActivity host = dashboard.host;
                    host.retryPending = false;
                    host.setStatusAndRefresh("Refreshing...");
                    return ViewHelper.UNIT;
            default:
                // Kinds other than 2 act as a supplier: the caller gets the dashboard's
                // pendingOperations object itself, not UNIT.
                return dashboard.pendingOperations;
        }
    }
}
