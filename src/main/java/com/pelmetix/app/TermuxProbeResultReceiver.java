/*
 * Stores the outcome of Termux commands in SharedPreferences, which other code reads later. The
 * intent action picks one of three branches. The setup-result and setup-status branches write
 * "zonegaze_flow_termux_setup", and any other action, including a null intent, is handled as a
 * connection probe and written to "zonegaze_flow_termux_probe". Each branch reads stdout, stderr,
 * exitCode and errmsg from the "result" bundle, stamps its write with the time it was received,
 * and maps Termux's refusal of external commands to one fixed message.
 */
package com.pelmetix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Locale;

import unnamed.StringUtils;
import unnamed.ZoneGazeUtils;

/**
 * Receives Termux command results for the connection probe, setup, and setup status checks.
 */
public final class TermuxProbeResultReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String disabledMessage;

        context.getClass();
        // This branch records the result of a Setup / Update run.
        if (ZoneGazeUtils.equalsNullSafe(intent == null ? null : intent.getAction(), "com.pelmetix.app.TERMUX_SETUP_RESULT")) {
            long updatedAt = System.currentTimeMillis();
            if (intent != null) {
                Bundle intentExtras = intent.getExtras();
                if (intentExtras != null) {
                    // The class loader is set on the extras and on the nested bundle before
                    // reading them, so their contents unparcel with this app's loader.
                    intentExtras.setClassLoader(TermuxProbeResultReceiver.class.getClassLoader());
                }
            }
            Bundle result = intent == null ? null : intent.getBundleExtra("result");
            if (result != null) {
                result.setClassLoader(TermuxProbeResultReceiver.class.getClassLoader());
            }
            // A missing bundle is saved as a setup failure and nothing else is written.
            if (result == null) {
                ZoneGazeUtils.saveSetupFailure(context, "Setup / Update did not return a result bundle.", updatedAt);
                return;
            }
            String stdout = result.getString("stdout", "");
            String stderr = result.getString("stderr", "");
            // When exitCode is missing it defaults to Integer.MIN_VALUE, which is never 0. The run
            // then counts as failed, and the message reads "exit code -2147483648".
            int exitCode = result.getInt("exitCode", Integer.MIN_VALUE);
            String errmsg = result.getString("errmsg", "");
            // errmsg is used first, then stderr, and null when both are blank. For example, an
            // empty errmsg with stderr "denied" gives "denied".
            String errorText = StringUtils.isBlank(errmsg) ? (StringUtils.isBlank(stderr) ? null : stderr) : errmsg;
            // The disabled check runs only on a nonzero exit with error text. It matches either
            // the exact message or a lowercased text that contains both "allow-external-apps" and
            // "true".
            if (exitCode != 0 && errorText != null && !StringUtils.isBlank(errorText)) {
                if (errorText.equals("Termux external commands are disabled. Open Termux, paste the copied command, close Termux fully, reopen it, then tap Check connection.")) {
                    disabledMessage = "Termux external commands are disabled. Open Termux, paste the copied command, close Termux fully, reopen it, then tap Check connection.";
                    ZoneGazeUtils.saveSetupFailure(context, disabledMessage, updatedAt);
                    return;
                }
                String lowerError = errorText.toLowerCase(Locale.ROOT);
                if (StringUtils.contains(lowerError, "allow-external-apps") && StringUtils.contains(lowerError, "true")) {
                    disabledMessage = "Termux external commands are disabled. Open Termux, paste the copied command, close Termux fully, reopen it, then tap Check connection.";
                    ZoneGazeUtils.saveSetupFailure(context, disabledMessage, updatedAt);
                    return;
                }
            }
            // Success needs both exit code 0 and the ZONE_SETUP_RESULT=ok marker in stdout, so
            // exit 0 without the marker is still a failure.
            boolean succeeded = exitCode == 0 && StringUtils.contains(stdout, "ZONE_SETUP_RESULT=ok");
            String message = succeeded
                ? "Setup / Update complete. Tap Check connection, then Start."
                : ("Setup / Update failed with exit code " + exitCode + ". " + (errorText == null ? "Open Termux and check ~/zonegaze-flow/logs/setup.log." : errorText));

            // All five keys go in one editor and apply() writes them asynchronously, so readers
            // never see a mix of old and new values.
            context.getSharedPreferences("zonegaze_flow_termux_setup", Context.MODE_PRIVATE).edit()
                .putLong("updated_at", updatedAt)
                .putString("state", succeeded ? "ok" : "failed")
                .putBoolean("succeeded", succeeded)
                .putInt("exit_code", exitCode)
                .putString("message", message)
                .apply();
            return;
        }

        // This branch records the answer to a status query about a setup that may still be
        // running.
        if (ZoneGazeUtils.equalsNullSafe(intent == null ? null : intent.getAction(), "com.pelmetix.app.TERMUX_SETUP_STATUS")) {
            long checkedAt = System.currentTimeMillis();
            if (intent != null) {
                Bundle intentExtras = intent.getExtras();
                if (intentExtras != null) {
                    intentExtras.setClassLoader(TermuxProbeResultReceiver.class.getClassLoader());
                }
            }
            Bundle result = intent == null ? null : intent.getBundleExtra("result");
            if (result != null) {
                result.setClassLoader(TermuxProbeResultReceiver.class.getClassLoader());
            }
            if (result == null) {
                ZoneGazeUtils.saveSetupFailure(context, "Setup status check did not return a result bundle.", checkedAt);
                return;
            }
            String stdout = result.getString("stdout", "");
            String stderr = result.getString("stderr", "");
            int exitCode = result.getInt("exitCode", Integer.MIN_VALUE);
            String errmsg = result.getString("errmsg", "");
            String errorText = StringUtils.isBlank(errmsg) ? (StringUtils.isBlank(stderr) ? null : stderr) : errmsg;
            if (exitCode != 0 && errorText != null && !StringUtils.isBlank(errorText)) {
                if (errorText.equals("Termux external commands are disabled. Open Termux, paste the copied command, close Termux fully, reopen it, then tap Check connection.")) {
                    disabledMessage = "Termux external commands are disabled. Open Termux, paste the copied command, close Termux fully, reopen it, then tap Check connection.";
                    ZoneGazeUtils.saveSetupFailure(context, disabledMessage, checkedAt);
                    return;
                }
                String lowerError = errorText.toLowerCase(Locale.ROOT);
                if (StringUtils.contains(lowerError, "allow-external-apps") && StringUtils.contains(lowerError, "true")) {
                    disabledMessage = "Termux external commands are disabled. Open Termux, paste the copied command, close Termux fully, reopen it, then tap Check connection.";
                    ZoneGazeUtils.saveSetupFailure(context, disabledMessage, checkedAt);
                    return;
                }
            }
            // The status comes from the ZONE_SETUP_STATUS value in stdout, and a blank value
            // becomes "unknown".
            String statusValue = ZoneGazeUtils.getQueryParam(stdout, "ZONE_SETUP_STATUS");
            if (StringUtils.isBlank(statusValue)) {
                statusValue = "unknown";
            }
            String setupMessage = ZoneGazeUtils.getQueryParam(stdout, "MESSAGE");
            if (StringUtils.isBlank(setupMessage)) {
                // A hash match only picks a branch, and the equals check decides. Any status other
                // than ok, failed or running, including "unknown", gets the no-status-file
                // message.
                int stateOrdinal = statusValue.hashCode();
                if (stateOrdinal == 3548) {
                    setupMessage = statusValue.equals("ok") ? "Setup / Update complete. Tap Check connection, then Start." : "No setup status file found in Termux yet.";
                } else if (stateOrdinal == -1281977283) {
                    setupMessage = statusValue.equals("failed") ? "Setup / Update failed. Copy the command below and paste it in Termux to inspect the log." : "No setup status file found in Termux yet.";
                } else if (stateOrdinal == 1550783935) {
                    setupMessage = statusValue.equals("running") ? "Setup / Update is still running in Termux." : "No setup status file found in Termux yet.";
                } else {
                    setupMessage = "No setup status file found in Termux yet.";
                }
            }
            String exitCodeText = ZoneGazeUtils.getQueryParam(stdout, "EXIT_CODE");
            Integer exitCodeFromStatus;
            try {
                // Integer.parseInt throws NumberFormatException on null as well as on non-numeric
                // text, so a missing EXIT_CODE also ends up null.
                exitCodeFromStatus = Integer.valueOf(Integer.parseInt(exitCodeText));
            } catch (NumberFormatException notANumber) {
                // Missing or non-numeric values leave the exit code unset.
                exitCodeFromStatus = null;
            }
            // Only "ok" counts as success, so a running setup stores succeeded = false.
            boolean succeeded = statusValue.equals("ok");
            int stateOrdinal = statusValue.hashCode();
            String recordedState;
            // The recorded state is "ok" for ok and "running" for running, and every other status
            // is "failed". For example, "unknown" is stored as "failed" with succeeded false.
            if (stateOrdinal != 3548) {
                if (stateOrdinal != -1281977283) {
                    recordedState = stateOrdinal == 1550783935 && statusValue.equals("running") ? "running" : "failed";
                } else {
                    recordedState = statusValue.equals("failed") ? "failed" : "failed";
                }
            } else {
                recordedState = statusValue.equals("ok") ? "ok" : "failed";
            }

            android.content.SharedPreferences.Editor prefsEditor = context.getSharedPreferences("zonegaze_flow_termux_setup", Context.MODE_PRIVATE).edit()
                .putLong("updated_at", checkedAt)
                .putString("state", recordedState)
                .putBoolean("succeeded", succeeded)
                .putString("message", setupMessage);
            // When no exit code was parsed, the key is removed so that a value from an earlier run
            // does not remain.
            if (exitCodeFromStatus != null) {
                prefsEditor.putInt("exit_code", exitCodeFromStatus);
            } else {
                prefsEditor.remove("exit_code");
            }
            prefsEditor.apply();
            return;
        }

        // Any other action is treated as a connection probe.
        long updatedAt = System.currentTimeMillis();
        if (intent != null) {
            Bundle intentExtras = intent.getExtras();
            if (intentExtras != null) {
                intentExtras.setClassLoader(TermuxProbeResultReceiver.class.getClassLoader());
            }
        }
        Bundle result = intent == null ? null : intent.getBundleExtra("result");
        if (result != null) {
            result.setClassLoader(TermuxProbeResultReceiver.class.getClassLoader());
        }
        if (result == null) {
            // A missing bundle saves only a probe error and leaves the other probe keys unchanged.
            ZoneGazeUtils.saveProbeError(context, "Termux did not return a result bundle.", updatedAt);
            return;
        }
        String stdout = result.getString("stdout", "");
        String stderr = result.getString("stderr", "");
        int exitCode = result.getInt("exitCode", Integer.MIN_VALUE);
        String errmsg = result.getString("errmsg", "");
        String errorText = StringUtils.isBlank(errmsg) ? (StringUtils.isBlank(stderr) ? null : stderr) : errmsg;
        // The connection counts as up only when exit code 0 and the ZONE_TERMUX_PROBE=ok marker
        // both appear.
        boolean probeConnected = exitCode == 0 && StringUtils.contains(stdout, "ZONE_TERMUX_PROBE=ok");
        int beginMarker = StringUtils.indexOf(stdout, "SSH_PUBLIC_KEY_BEGIN", 0, 6);
        int endMarker = StringUtils.indexOf(stdout, "SSH_PUBLIC_KEY_END", 0, 6);

        String publicKey = null;
        // The key is read only when both markers exist and the end marker comes after the begin
        // marker. The text between them is trimmed, and a blank result is stored as null.
        if (beginMarker != -1 && endMarker != -1 && endMarker > beginMarker) {
            // 20 is the length of the begin marker.
            publicKey = StringUtils.trimSequence(stdout.substring(beginMarker + 20, endMarker)).toString();
            if (StringUtils.isBlank(publicKey)) {
                publicKey = null;
            }
        }

        // Each readiness flag is set when its marker appears anywhere in stdout, whether or not
        // the probe connected. For example, "NODE=ready" alone sets node_installed to true.
        android.content.SharedPreferences.Editor editor = context.getSharedPreferences("zonegaze_flow_termux_probe", Context.MODE_PRIVATE).edit()
            .putLong("updated_at", updatedAt)
            .putBoolean("connected", probeConnected)
            .putBoolean("node_installed", StringUtils.contains(stdout, "NODE=ready"))
            .putBoolean("git_installed", StringUtils.contains(stdout, "GIT=ready"))
            .putBoolean("git_identity_configured", StringUtils.contains(stdout, "GIT_IDENTITY=ready"))
            .putBoolean("git_ssh_key_configured", StringUtils.contains(stdout, "GIT_SSH=ready"))
            .putString("git_public_key", publicKey)
            .putBoolean("runtime_installed", StringUtils.contains(stdout, "RUNTIME=ready"))
            .putBoolean("workspace_ready", StringUtils.contains(stdout, "WORKSPACE=ready"))
            .putInt("exit_code", exitCode);

        String probeError;
        if (probeConnected) {
            // A successful probe stores a null error, which clears any message left from an
            // earlier failure.
            probeError = null;
        } else if (errorText == null || StringUtils.isBlank(errorText)) {
            // errorText is non-null only when it is non-blank, so this branch always stores the
            // fallback text.
            probeError = errorText == null ? "Could not send command to Termux." : errorText;
        } else if (errorText.equals("Termux external commands are disabled. Open Termux, paste the copied command, close Termux fully, reopen it, then tap Check connection.")) {
            probeError = "Termux external commands are disabled. Open Termux, paste the copied command, close Termux fully, reopen it, then tap Check connection.";
        } else {
            String lowerError = errorText.toLowerCase(Locale.ROOT);
            if (StringUtils.contains(lowerError, "allow-external-apps") && StringUtils.contains(lowerError, "true")) {
                probeError = "Termux external commands are disabled. Open Termux, paste the copied command, close Termux fully, reopen it, then tap Check connection.";
            } else {
                // errorText is non-null here, so any error other than the disabled case is stored
                // word for word.
                probeError = errorText == null ? "Could not send command to Termux." : errorText;
            }
        }

        editor.putString("error_message", probeError).apply();
    }
}
