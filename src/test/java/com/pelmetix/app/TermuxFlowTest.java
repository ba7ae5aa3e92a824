/*
 * Checks the Termux connection path and setup through the harness's termux object. A probe refused
 * by Termux shows the copy-and-paste advice until the setting is pasted. Setup then installs the
 * runtime and ends complete. Setup is refused without a connection and while another run is marked
 * running. Storage setup creates the shared-storage entry in the Termux home.
 */
package com.pelmetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import unnamed.TermuxRuntimeState;

/**
 * Check connection, Setup / Update and storage setup, run through the Termux stand-in.
 */
public class TermuxFlowTest extends AppTestBase {
    @Test
    public void refusedProbeShowsTheDisabledAdviceAndPastedSettingConnects() throws Exception {
        AppHarness.grant(activity);
        AppHarness.refresh(termux, activity);
        // Permission alone is not enough: with external apps blocked, the probe is refused and the
        // snapshot records that.
        assertTrue(activity.dashboard.snapshot.termux.termuxExternalAppsBlocked);
        assertTrue(AppHarness.screen(activity).contains("Copy the Termux command. Paste it in Termux"));

        AppHarness.connect(termux, activity);
        TermuxRuntimeState state = activity.dashboard.snapshot.termux;
        assertTrue(state.commandBridgeConnected);
        assertTrue(state.nodeInstalled && state.gitInstalled);
        // After connecting, Node and Git report ready, but nothing that setup or the Git account
        // creates exists yet.
        assertFalse(state.runtimeInstalled || state.workspaceReady || state.gitIdentityConfigured || state.gitSshKeyConfigured);
        AppHarness.tap(activity, "Termux");
        String screen = AppHarness.screen(activity);
        assertTrue(screen, screen.contains("Termux connected\nReady"));
        // The Termux card lists each requirement followed by its Ready or Missing state on the
        // next line.
        assertTrue(screen, screen.contains("Node\nReady\nGit\nReady\nZoneGaze Flow runtime\nMissing"));
    }

    @Test
    public void setupServesTheArchiveAndEndsComplete() throws Exception {
        AppHarness.setUpRuntime(termux, activity);
        TermuxRuntimeState state = activity.dashboard.snapshot.termux;
        // succeeded is a Boolean, so TRUE here means a result arrived and was positive, not merely
        // that nothing failed.
        assertEquals(Boolean.TRUE, state.setup.succeeded);
        assertTrue(state.runtimeInstalled && state.workspaceReady);
        // The installed runtime's entry script must exist under the Termux home.
        assertTrue(new File(termux.home, "zonegaze-flow/runtime/dist/cli.js").isFile());
        // Once setup is over, the archive server no longer holds a ZoneGaze Flow port.
        assertEquals(null, activity.controller.assets.port);
        assertTrue(AppHarness.screen(activity), AppHarness.screen(activity).contains("Tap Start, then Open."));
    }

    @Test
    public void setupRefusesWithoutConnectionAndWhileRunning() throws Exception {
        // Runs the setup action directly instead of through a button, so the first refusal reached
        // is the missing connection.
        activity.runTermuxAction("Sending setup command to Termux...", new unnamed.ActionTask(activity, 3));
        AppHarness.settle(activity);
        assertTrue(AppHarness.screen(activity).contains("Termux is not connected yet. Check Termux connection first."));

        AppHarness.connect(termux, activity);
        // A recent started_at with state running counts as a setup in progress, so a second setup
        // is refused.
        activity.getSharedPreferences("zonegaze_flow_termux_setup", 0).edit().putLong("started_at", System.currentTimeMillis())
                .putString("state", "running").apply();
        activity.runTermuxAction("Sending setup command to Termux...", new unnamed.ActionTask(activity, 3));
        AppHarness.settle(activity);
        assertTrue(AppHarness.screen(activity).contains("Setup / Update is already running in Termux."));
    }

    @Test
    public void storageSetupRunsInTermux() throws Exception {
        AppHarness.setUpRuntime(termux, activity);
        AppHarness.tap(activity, "Termux");
        AppHarness.tap(activity, "Run storage setup");
        AppHarness.settle(activity);
        // The shared-storage entry is checked only after the queued Termux work has been drained.
        termux.drain();
        assertTrue(new File(termux.home, "storage/shared").exists());
    }
}
