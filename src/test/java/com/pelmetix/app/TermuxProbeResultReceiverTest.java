/*
 * Sends hand-built broadcasts for three actions to TermuxProbeResultReceiver: setup result, setup
 * status and probe result. It then checks what the receiver stores in the setup and probe
 * preference files. The same file is read after each broadcast, so later calls overwrite earlier
 * keys, and the tests also check which keys are removed. Error texts mentioning
 * allow-external-apps, from either setup or probe, are rewritten into the same DISABLED advice.
 */
package com.pelmetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Setup results, setup status reads and probe results are parsed into the stored states.
 */
@RunWith(RobolectricTestRunner.class)
public class TermuxProbeResultReceiverTest {
    /**
     * Expected message for both error texts below that mention allow-external-apps, whichever
     * action they arrive on.
     */
    private static final String DISABLED = "Termux external commands are disabled. Open Termux, paste the copied command, close Termux fully, reopen it, then tap Check connection.";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Wraps stdout, an empty stderr, the exit code and errmsg in a Bundle under the result extra.
     * Delivers it to a new receiver and returns the preferences file it should have written.
     */
    private SharedPreferences receive(String action, String prefs, String stdout, int exitCode, String errmsg) {
        Bundle result = new Bundle();
        result.putString("stdout", stdout);
        result.putString("stderr", "");
        result.putInt("exitCode", exitCode);
        result.putString("errmsg", errmsg);
        new TermuxProbeResultReceiver().onReceive(context, new Intent(action).putExtra("result", result));
        return context.getSharedPreferences(prefs, 0);
    }

    @Test
    public void setupResultNeedsExitZeroAndTheOkMarker() {
        // Success needs both exit code 0 and the ZONE_SETUP_RESULT=ok line. Exit 0 with empty
        // output is still a failure, pointing at setup.log.
        SharedPreferences setup = receive("com.pelmetix.app.TERMUX_SETUP_RESULT", "zonegaze_flow_termux_setup", "ZONE_SETUP_RESULT=ok\n", 0, "");
        assertEquals("ok", setup.getString("state", null));
        receive("com.pelmetix.app.TERMUX_SETUP_RESULT", "zonegaze_flow_termux_setup", "", 0, "");
        assertEquals("failed", setup.getString("state", null));
        assertEquals("Setup / Update failed with exit code 0. Open Termux and check ~/zonegaze-flow/logs/setup.log.", setup.getString("message", null));
        receive("com.pelmetix.app.TERMUX_SETUP_RESULT", "zonegaze_flow_termux_setup", "", 1, "Please set allow-external-apps to TRUE");
        assertEquals(DISABLED, setup.getString("message", null));
        // An intent with no result extra at all still records a failure message.
        new TermuxProbeResultReceiver().onReceive(context, new Intent("com.pelmetix.app.TERMUX_SETUP_RESULT"));
        assertEquals("Setup / Update did not return a result bundle.", setup.getString("message", null));
    }

    /**
     * The status file's lines are read as key=value pairs. Running keeps the MESSAGE text, and
     * failed stores EXIT_CODE as an int with a fixed advice message.
     */
    @Test
    public void setupStatusReadsTheStatusFile() {
        SharedPreferences setup = receive("com.pelmetix.app.TERMUX_SETUP_STATUS", "zonegaze_flow_termux_setup",
                "ZONE_SETUP_STATUS=running\nMESSAGE=Installing Node.\n", 0, "");
        assertEquals("running", setup.getString("state", null));
        assertEquals("Installing Node.", setup.getString("message", null));
        receive("com.pelmetix.app.TERMUX_SETUP_STATUS", "zonegaze_flow_termux_setup", "ZONE_SETUP_STATUS=failed\nEXIT_CODE=100\n", 0, "");
        assertEquals("failed", setup.getString("state", null));
        assertEquals(100, setup.getInt("exit_code", 0));
        assertEquals("Setup / Update failed. Copy the command below and paste it in Termux to inspect the log.", setup.getString("message", null));
        // A failed read of the file (exit 1, no output) is recorded as failed, with the exit_code
        // from the previous read removed.
        receive("com.pelmetix.app.TERMUX_SETUP_STATUS", "zonegaze_flow_termux_setup", "", 1, "");
        assertEquals("failed", setup.getString("state", null));
        assertFalse(setup.contains("exit_code"));
        assertEquals("No setup status file found in Termux yet.", setup.getString("message", null));
        // An ok status sets the succeeded flag.
        receive("com.pelmetix.app.TERMUX_SETUP_STATUS", "zonegaze_flow_termux_setup", "ZONE_SETUP_STATUS=ok\n", 0, "");
        assertTrue(setup.getBoolean("succeeded", false));
    }

    @Test
    public void probeResultsSetEveryFlagAndTheKeyAndRewriteTheDisabledError() {
        // The public key is the text between the BEGIN and END marker lines, with the trailing
        // blank line trimmed.
        SharedPreferences probe = receive("com.pelmetix.app.TERMUX_PROBE_RESULT", "zonegaze_flow_termux_probe",
                "ZONE_TERMUX_PROBE=ok\nNODE=ready\nGIT=ready\nGIT_IDENTITY=missing\nGIT_SSH=ready\nSSH_PUBLIC_KEY_BEGIN\nssh-ed25519 AAAA me\n\nSSH_PUBLIC_KEY_END\nRUNTIME=missing\nWORKSPACE=ready\n", 0, "");
        assertTrue(probe.getBoolean("connected", false));
        assertTrue(probe.getBoolean("node_installed", false) && probe.getBoolean("git_installed", false) && probe.getBoolean("workspace_ready", false));
        assertFalse(probe.getBoolean("git_identity_configured", true) || probe.getBoolean("runtime_installed", true));
        assertEquals("ssh-ed25519 AAAA me", probe.getString("git_public_key", null));
        // A successful probe removes any earlier error_message.
        assertFalse(probe.contains("error_message"));

        // A refused probe clears the connected and node flags left by the previous call.
        receive("com.pelmetix.app.TERMUX_PROBE_RESULT", "zonegaze_flow_termux_probe", "", -1, "RUN_COMMAND needs allow-external-apps = true");
        assertFalse(probe.getBoolean("connected", true) || probe.getBoolean("node_installed", true));
        assertEquals(DISABLED, probe.getString("error_message", null));
        // Markers in the wrong order on one line give no key, and the earlier key is removed. Exit
        // code 2 with an empty errmsg falls back to the plain send failure.
        receive("com.pelmetix.app.TERMUX_PROBE_RESULT", "zonegaze_flow_termux_probe", "SSH_PUBLIC_KEY_END SSH_PUBLIC_KEY_BEGIN", 2, "");
        assertEquals("Could not send command to Termux.", probe.getString("error_message", null));
        assertNull(probe.getString("git_public_key", null));
    }
}
