/*
 * Fills a LinearLayout with status rows that describe a TermuxRuntimeState, with kind choosing the
 * set. Kind 0 adds a permission and connection checklist; any other kind adds an install summary
 * with the Termux version and the state of the setup task. Each row comes from
 * rowFactory.createStatusRow, with a DashboardStatus built either by the factory's optionalStatus
 * and requirementStatus helpers or directly with its own text, color and icon.
 */
package unnamed;

import android.widget.LinearLayout;

import com.pelmetix.app.R;

import java.util.Locale;

public final class StatusRowsFiller
implements Callback1 {
    public final int kind;
    public final ServerViewBuilder rowFactory;
    public final TermuxRuntimeState state;

    public StatusRowsFiller(ServerViewBuilder rowFactory, TermuxRuntimeState state, int kind) {
        this.kind = kind;
        this.rowFactory = rowFactory;
        this.state = state;
    }

    @Override
    public Object call(Object obj) {
        switch (kind) {
            case 0: {
                LinearLayout container = (LinearLayout)obj;
                // getClass() makes a null container fail before any row is added.
                container.getClass();
                boolean hasPackage = state.installed;
                boolean runCommandConfigured = state.commandBridgeConnected;
                container.addView(rowFactory.createStatusRow("Termux downloaded", ServerViewBuilder.optionalStatus(hasPackage)));
                // Counts as compatible only when Termux is installed and its Run Command
                // permission is known.
                container.addView(rowFactory.createStatusRow("Compatible Termux build", ServerViewBuilder.optionalStatus(hasPackage && state.runCommandPermissionKnown)));
                container.addView(rowFactory.createStatusRow("ZoneGaze Flow app requests permission", ServerViewBuilder.optionalStatus(state.runCommandPermissionRequested)));
                container.addView(rowFactory.createStatusRow("Run Command permission granted", ServerViewBuilder.requirementStatus(state.runCommandPermissionGranted, true)));
                // Both the external-commands row and the connected row come from the same bridge
                // flag, with a different second argument for requirementStatus.
                container.addView(rowFactory.createStatusRow("Termux external commands enabled", ServerViewBuilder.requirementStatus(runCommandConfigured, true)));
                container.addView(rowFactory.createStatusRow("Termux connected", ServerViewBuilder.requirementStatus(runCommandConfigured, false)));
                container.addView(rowFactory.createStatusRow("Termux display over apps", ServerViewBuilder.requirementStatus(state.termuxOverlayPermissionGranted, true)));
                container.addView(rowFactory.createStatusRow("Bundled runtime", ServerViewBuilder.optionalStatus(state.runtimeAssetAvailable)));
                return ViewHelper.UNIT;
            }
        }
        LinearLayout container = (LinearLayout)obj;
        container.getClass();
        boolean hasPackage = state.installed;
        container.addView(rowFactory.createStatusRow("Termux downloaded", ServerViewBuilder.optionalStatus(hasPackage)));
        String version = state.versionName;
        // A null versionName shows "Not detected"; both cases use the muted color and the info
        // icon.
        container.addView(rowFactory.createStatusRow("Termux version", new DashboardStatus(version == null ? "Not detected" : version, ThemeColors.textMutedColor, R.drawable.ic_status_info_circle)));
        container.addView(rowFactory.createStatusRow("Compatible Termux build", ServerViewBuilder.optionalStatus(hasPackage && state.runCommandPermissionKnown)));
        container.addView(rowFactory.createStatusRow("Bundled runtime", ServerViewBuilder.optionalStatus(state.runtimeAssetAvailable)));
        TermuxTaskState setup = state.setup;
        Boolean succeeded = setup.succeeded;
        boolean running = setup.running;
        // Running wins over any result. Otherwise succeeded true gives DONE, false gives NEXT and
        // null gives WAITING; equalsNullSafe keeps a null Boolean from being unboxed.
        StepState stepState = running ? StepState.RUNNING : (ZoneGazeUtils.equalsNullSafe(succeeded, true) ? StepState.DONE : (ZoneGazeUtils.equalsNullSafe(succeeded, false) ? StepState.NEXT : StepState.WAITING));
        String label = running ? "running" : (ZoneGazeUtils.equalsNullSafe(succeeded, true) ? "complete" : (ZoneGazeUtils.equalsNullSafe(succeeded, false) ? "failed" : "not started"));
        // Capitalizes only the first letter, so "not started" becomes "Not started"; Locale.ROOT
        // avoids locale-specific case rules.
        if (label.length() > 0) {
            String first = String.valueOf(label.charAt(0));
            first.getClass();
            Locale locale = Locale.ROOT;
            String upper = first.toUpperCase(locale);
            upper.getClass();
            label = upper + label.substring(1);
        }
        // The color depends on StepState's declaration order: ordinal 0 gives success, 1 and 2
        // warning, 3 muted, and reordering the constants changes the colors. Any other ordinal
        // throws StateException.
        int statusColor = switch (stepState.ordinal()) {
            case 0 -> ThemeColors.successColor;
            case 1, 2 -> ThemeColors.warningColor;
            case 3 -> ThemeColors.textMutedColor;
            default -> throw new StateException();
        };
        container.addView(rowFactory.createStatusRow("Setup / Update", new DashboardStatus(label, statusColor, R.drawable.ic_status_clock)));
        return ViewHelper.UNIT;
    }
}
