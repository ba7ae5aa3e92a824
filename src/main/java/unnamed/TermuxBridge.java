/*
 * Builds a TermuxRuntimeState from package, permission, overlay and saved probe and setup records,
 * and sends bash scripts to Termux's RUN_COMMAND service as intents started with
 * startForegroundService. Probe and setup-status runs carry a broadcast PendingIntent, and the
 * receiver stores the answers; state() reads them back through ZoneGazeUtils, so a probe's outcome
 * shows only on a later state() call. runProbe saves a start time before sending, and state()
 * reports it as checking for up to 20 seconds. refreshConnection and runGitProbe call state()
 * first and skip or refuse work when its flags say so, while startServer and installIde send
 * scripts without a result intent.
 */
package unnamed;

import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.SharedPreferences;

import com.pelmetix.app.MainActivity;
import com.pelmetix.app.TermuxProbeResultReceiver;

import java.util.Arrays;

/**
 * Reads Termux's state and sends it commands through its RUN_COMMAND service; results come back
 * to TermuxProbeResultReceiver through a PendingIntent.
 */
public final class TermuxBridge {
    /**
     * state() checks this name three ways: declared by Termux, listed in this app's requested
     * permissions, and granted at run time.
     */
    public static final String RUN_COMMAND_PERMISSION = "com.termux.permission.RUN_COMMAND";
    /**
     * Prints the markers TermuxProbeResultReceiver reads, each as X=ready or X=missing.
     */
    public static final String PROBE_SCRIPT = StringUtils.trimIndent("\n"
            + "\tcheck() { if eval \"$2\" >/dev/null 2>&1; then printf '%s=ready\\n' \"$1\"; else printf '%s=missing\\n' \"$1\"; fi; }\n"
            + "\tprintf 'ZONE_TERMUX_PROBE=ok\\n'\n"
            + "\tcheck NODE 'command -v node'\n"
            + "\tcheck GIT 'command -v git'\n"
            + "\tcheck GIT_IDENTITY '[ -n \"$(git config --global user.name)\" ] && [ -n \"$(git config --global user.email)\" ]'\n"
            + "\tif [ -s \"$HOME/.ssh/id_ed25519.pub\" ]; then\n"
            + "\t\tprintf 'GIT_SSH=ready\\nSSH_PUBLIC_KEY_BEGIN\\n'\n"
            + "\t\tcat \"$HOME/.ssh/id_ed25519.pub\"\n"
            + "\t\tprintf '\\nSSH_PUBLIC_KEY_END\\n'\n"
            + "\telse\n"
            + "\t\tprintf 'GIT_SSH=missing\\n'\n"
            + "\tfi\n"
            + "\tcheck RUNTIME '[ -f \"$HOME/zonegaze-flow/runtime/.zone-android-ready\" ] && [ -f \"$HOME/zonegaze-flow/runtime/dist/cli.js\" ]'\n"
            + "\tcheck WORKSPACE 'git -C \"$HOME/zonegaze-flow/workspace\" rev-parse --is-inside-work-tree'\n");
    public final MainActivity activity;

    public TermuxBridge(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * runtimeAssetAvailable only passes through and joins one readiness flag with connected and no
     * running setup; refreshConnection and runGitProbe pass false because they read connection
     * fields only.
     */
    public final TermuxRuntimeState state(boolean runtimeAssetAvailable) {
        long now = System.currentTimeMillis();
        PackageManager packageManager = activity.getPackageManager();
        PackageInfo info;
        String[] requested;
        try {
            // These are this app's own requested permissions; a NameNotFoundException leaves null,
            // which makes requestedPermission false below.
            requested = packageManager.getPackageInfo(activity.getPackageName(), TermuxPackages.permissionsFlags()).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            requested = null;
        }
        try {
            // With no Termux package info is null, and every flag that starts with installed stays
            // false.
            info = TermuxPackages.getTermuxPackageInfo(packageManager, TermuxPackages.permissionsFlags());
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }
        boolean installed = info != null;
        String versionName = installed ? info.versionName : null;
        boolean known = false;
        // known turns true if any declared permission matches; a null permissions array leaves it
        // false.
        if (installed && info.permissions != null) {
            for (PermissionInfo permission : info.permissions) {
                known |= RUN_COMMAND_PERMISSION.equals(permission.name);
            }
        }
        boolean requestedPermission = requested != null && Arrays.asList(requested).contains(RUN_COMMAND_PERMISSION);
        boolean granted = activity.checkSelfPermission(RUN_COMMAND_PERMISSION) == PackageManager.PERMISSION_GRANTED;
        // connected needs this saved probe record plus an installed Termux and a granted
        // permission, so revoking the permission hides a stale connected answer.
        TermuxProbeSnapshot probe = ZoneGazeUtils.loadProbeState(activity);
        boolean connected = installed && granted && probe.connected;
        // A probe is in flight when it started after the last answer and less than 20000 ms ago.
        // With startedAt 1000 and updatedAt 500 it is checking at now 15000 but not at now 22000,
        // so a lost answer stops blocking new probes.
        boolean checking = installed && granted && probe.startedAt > probe.updatedAt && now - probe.startedAt < 20000L;
        SharedPreferences launch = activity.getSharedPreferences("zonegaze_flow_termux_launch", Context.MODE_PRIVATE);
        // installed is tested first, so info.applicationInfo is read only when info is not null.
        boolean overlay = installed && OverlayPermissions.getOverlayMode(activity.getSystemService(AppOpsManager.class), info.applicationInfo.uid) == AppOpsManager.MODE_ALLOWED;
        TermuxTaskState setup = ZoneGazeUtils.loadSetupState(activity, now);
        // The first failing prerequisite wins, in the order install, declare, grant, probe, tools,
        // so the user is told the earliest step to fix; a saved probe error replaces the
        // not-checked text.
        String diagnostic = !installed ? "Termux is not installed."
                : !known ? "Termux does not declare the Run Command permission."
                : !granted ? "Run Command permission is not granted."
                : !probe.connected ? (probe.errorMessage != null ? probe.errorMessage : "Termux connection has not been checked yet.")
                : !probe.nodeInstalled || !probe.gitInstalled || !probe.runtimeInstalled ? "Node, Git or the ZoneGaze Flow runtime is missing in Termux."
                : "Termux is ready.";
        // The arguments are positional and must follow the constructor's order; a version name
        // starting with googleplay sets the store-build flag.
        return new TermuxRuntimeState(installed, versionName, versionName != null && versionName.startsWith("googleplay"), known, requestedPermission, granted,
                runtimeAssetAvailable, connected, checking, launch.getBoolean("opened_for_setup", false), !connected && probe.isExternalAppsAllowed(),
                launch.getBoolean("external_apps_command_copied", false), overlay, probe.nodeInstalled, probe.gitInstalled, probe.gitIdentityConfigured,
                probe.gitSshKeyConfigured, probe.gitPublicKey, probe.runtimeInstalled, probe.workspaceReady, setup, installed && known && !granted,
                installed && granted, connected, connected && runtimeAssetAvailable && !setup.running, diagnostic);
    }

    /**
     * Sends a script to Termux's RUN_COMMAND service; mask bit 8 drops the result intent and bit 16
     * the description.
     */
    public static CommandResult runCommand(TermuxBridge bridge, String label, String script, boolean background, PendingIntent resultIntent, String description, int mask) {
        // Both masks act before the intent is built. For example mask 24 (8 | 16) clears both,
        // which is what startServer passes, and installIde's 8 keeps its description.
        if ((mask & 8) != 0) {
            resultIntent = null;
        }
        if ((mask & 16) != 0) {
            description = null;
        }
        // The script runs as bash -lc, a login shell, starting in Termux's home directory.
        Intent intent = new Intent("com.termux.RUN_COMMAND").setClassName("com.termux", "com.termux.app.RunCommandService")
                .putExtra("com.termux.RUN_COMMAND_PATH", "/data/data/com.termux/files/usr/bin/bash")
                .putExtra("com.termux.RUN_COMMAND_ARGUMENTS", new String[]{"-lc", script})
                .putExtra("com.termux.RUN_COMMAND_WORKDIR", "/data/data/com.termux/files/home")
                .putExtra("com.termux.RUN_COMMAND_BACKGROUND", background)
                .putExtra("com.termux.RUN_COMMAND_COMMAND_LABEL", label);
        if (description != null) {
            intent.putExtra("com.termux.RUN_COMMAND_COMMAND_DESCRIPTION", description);
        }
        if (resultIntent != null) {
            intent.putExtra("com.termux.RUN_COMMAND_PENDING_INTENT", resultIntent);
        }
        // Only RuntimeException is caught, and it becomes a failed result carrying the exception
        // text or a fallback message.
        try {
            bridge.activity.startForegroundService(intent);
        } catch (RuntimeException e) {
            return new CommandResult(e.getMessage() == null ? "Could not send command to Termux." : e.getMessage(), false);
        }
        // ok means only that startForegroundService accepted the intent, not that the script ran.
        return new CommandResult(label + " sent to Termux.", true);
    }

    public final PendingIntent resultIntent(String action, int requestCode) {
        Intent intent = new Intent(activity, TermuxProbeResultReceiver.class).setAction(action);
        // FLAG_MUTABLE lets Termux add its result extras to the broadcast, and FLAG_UPDATE_CURRENT
        // replaces the extras of an existing PendingIntent with the same action and request code.
        return PendingIntent.getBroadcast(activity, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * The result intent of one probe run.
     */
    public final PendingIntent sessionTag(long now) {
        // The request code is the start time cut to an int, so probes started at different
        // milliseconds usually get separate PendingIntents; runProbe gives saveProbeStart the same
        // now.
        return resultIntent("com.pelmetix.app.TERMUX_PROBE_RESULT", (int) now);
    }

    /**
     * Reads the setup status while a setup has not succeeded, then probes Termux unless a probe is
     * in flight, the last one found everything ready, or it answered after the last setup result
     * (force probes anyway). Null means up to date.
     */
    public final CommandResult refreshConnection(boolean force) {
        TermuxRuntimeState state = state(false);
        // When state() rules out a check nothing is sent: a forced check gets the diagnostic and
        // an automatic poll gets null.
        if (!state.canCheckConnection) {
            return force ? new CommandResult(state.diagnostic, false) : null;
        }
        // A started setup that has not reported success, including one with a null result, gets
        // its status file read. The fixed request code 1 means every such read reuses one
        // PendingIntent, and the send's result is ignored.
        if (state.setup.startedAt > 0L && !ZoneGazeUtils.equalsNullSafe(state.setup.succeeded, Boolean.TRUE)) {
            runCommand(this, "ZoneGaze Flow setup status", "cat \"$HOME/zonegaze-flow/setup.status\"", true,
                    resultIntent("com.pelmetix.app.TERMUX_SETUP_STATUS", 1), null, 16);
        }
        // An answered probe is not repeated on its own until a setup result comes in after it, so
        // polling ends once Termux has answered; Check connection forces a new one. The SSH key
        // script answers for Git alone, so a connected answer with Git but no Node is completed.
        TermuxProbeSnapshot last = ZoneGazeUtils.loadProbeState(activity);
        // For example connected true, gitInstalled true and nodeInstalled false makes partial
        // true, so answered is false and the full probe runs again.
        boolean partial = last.connected && last.gitInstalled && !last.nodeInstalled;
        // A probe answered at 5000 with the setup updated at 4000 counts as answered, while a
        // setup update at 6000 makes the answer stale. updatedAt 0 means no answer yet.
        boolean answered = last.updatedAt > 0L && last.updatedAt >= state.setup.updatedAt && !partial;
        boolean ready = state.commandBridgeConnected && state.nodeInstalled && state.gitInstalled && state.runtimeInstalled && state.workspaceReady;
        // Any one of in flight, fully ready or answered skips an automatic probe; force skips all
        // three.
        if (!force && (state.commandBridgeChecking || ready || answered)) {
            return null;
        }
        return runProbe("ZoneGaze Flow connection check", PROBE_SCRIPT, null, 16);
    }

    /**
     * Runs a Git script whose output the receiver reads as a probe. Checks connection before Git,
     * so the user sees the first missing prerequisite.
     */
    public final CommandResult runGitProbe(String label, String script, String description, int mask) {
        // Fresh state is read so that a connection or Git lost since the last refresh is caught
        // before anything is sent.
        TermuxRuntimeState status = state(false);
        if (!status.commandBridgeConnected) {
            return new CommandResult("Termux is not connected yet. Check Termux connection first.", false);
        }
        if (!status.gitInstalled) {
            return new CommandResult("Git is not installed in Termux yet. Tap Setup / Update first.", false);
        }
        return runProbe(label, script, description, mask);
    }

    private CommandResult runProbe(String label, String script, String description, int mask) {
        long now = System.currentTimeMillis();
        // The start is saved before sending, so state() shows the probe as checking until an
        // answer or 20 seconds pass.
        ZoneGazeUtils.saveProbeStart(activity, now);
        CommandResult result = runCommand(this, label, script, true, sessionTag(now), description, mask);
        // Failure is recorded with the same start time saveProbeStart was given.
        if (!result.ok) {
            ZoneGazeUtils.saveProbeError(activity, result.message, now);
        }
        return result;
    }

    private static String folder(String path) {
        // A leading ~ becomes "$HOME" in double quotes followed by the quoted rest, so the shell
        // expands the home directory while the remainder stays quoted; for example ~/proj becomes
        // "$HOME" plus the quoted /proj. Any other path is quoted whole.
        return path.startsWith("~") ? "\"$HOME\"" + ZoneGazeUtils.shellQuote(path.substring(1)) : ZoneGazeUtils.shellQuote(path);
    }

    public final CommandResult startServer(int port, String path) {
        return runCommand(this, "Start ZoneGaze Flow", "set -u\nlog=\"$HOME/zonegaze-flow/logs/server.log\"\npidfile=\"$HOME/zonegaze-flow/zone.pid\"\n"
                + "mkdir -p \"$HOME/zonegaze-flow/logs\"\nif [ -f \"$pidfile\" ]; then\n\tkill \"$(cat \"$pidfile\")\" >/dev/null 2>&1 || true\nfi\n"
                + "mkdir -p " + folder(path) + "\ncd " + folder(path) + "\necho \"[zone] start requested $(date)\" >> \"$log\"\n"
                + "nohup node \"$HOME/zonegaze-flow/runtime/dist/cli.js\" --host 127.0.0.1 --port " + port + " >> \"$log\" 2>&1 &\n"
                + "echo $! > \"$pidfile\"", true, null, null, 24);
    }

    public final CommandResult installIde(int port, String path, String password) {
        // Works like startServer but for code-server: it installs code-server with pkg when
        // missing and writes installing, failed or running with a message and time to ide.status.
        // The password reaches code-server through the PASSWORD variable, and the command runs
        // with background false.
        return runCommand(this, "Start ZoneGaze Flow IDE", "set -u\nlog=\"$HOME/zonegaze-flow/logs/zone-ide.log\"\npidfile=\"$HOME/zonegaze-flow/zone-ide.pid\"\n"
                + "status=\"$HOME/zonegaze-flow/ide.status\"\nmkdir -p \"$HOME/zonegaze-flow/logs\"\n"
                + "write_status() {\n\tprintf 'ZONE_IDE_STATUS=%s\\nMESSAGE=%s\\nUPDATED_AT=%s\\n' \"$1\" \"$2\" \"$(date)\" > \"$status\"\n}\n"
                + "if [ -f \"$pidfile\" ]; then\n\tkill \"$(cat \"$pidfile\")\" >/dev/null 2>&1 || true\nfi\n"
                + "if ! command -v code-server >/dev/null 2>&1; then\n\twrite_status installing \"Installing code-server.\"\n"
                + "\tif ! { pkg install -y tur-repo && pkg install -y code-server; } >> \"$log\" 2>&1; then\n\t\twrite_status failed \"code-server install failed.\"\n\t\texit 1\n\tfi\nfi\n"
                + "mkdir -p " + folder(path) + "\n"
                + "PASSWORD=" + ZoneGazeUtils.shellQuote(password) + " nohup code-server --bind-addr 127.0.0.1:" + port + " --auth password " + folder(path) + " >> \"$log\" 2>&1 &\n"
                + "echo $! > \"$pidfile\"\nwrite_status running \"ZoneGaze Flow IDE started on port " + port + ".\"",
                false, null, "Installs and starts code-server for ZoneGaze Flow IDE.", 8);
    }
}
