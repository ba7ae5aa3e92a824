/*
 * Drives ZoneGaze Flow and its IDE through the dashboard. A start is refused with a separate
 * message for each missing prerequisite. With the runtime set up, a start must reach RUNNING, a
 * stop must reach STOPPED, and the pending operations must clear. Server state is looked up by id
 * in activity.dashboard.snapshot at each call, so every assertion sees the latest render. Copy URL
 * and Open hand on the loopback URL, with a password added only for the IDE. The last test holds a
 * loopback port itself to see how the probes report it.
 */
package com.pelmetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.ServerState;
import unnamed.ServerStatus;

/**
 * Start, Stop, Copy URL and Open of ZoneGaze Flow and its IDE, and the port probes.
 */
public class ServersTest extends AppTestBase {
    /**
     * Reads from the snapshot current at call time, so call it again after each settle rather than
     * reusing an earlier result.
     */
    private ServerState server(String id) {
        return MainActivity.findService(id, activity.dashboard.snapshot);
    }

    /**
     * Calls startService directly and returns the screen read before settling. The first test
     * ignores that value and reads the screen again afterwards.
     */
    private String start(String id) throws Exception {
        activity.startService(server(id));
        String screen = AppHarness.screen(activity);
        AppHarness.settle(activity);
        return screen;
    }

    /**
     * Prerequisites are supplied one at a time: permission, then connection, then runtime install,
     * then a setup still marked running. Each start therefore meets exactly one missing step.
     */
    @Test
    public void eachMissingPrerequisiteBlocksStartWithItsOwnMessage() throws Exception {
        start("zonegaze-flow");
        assertTrue(AppHarness.screen(activity).contains("Run Command permission is not granted. Tap Grant permission, then try again."));
        AppHarness.grant(activity);
        start("zone-ide");
        assertTrue(AppHarness.screen(activity).contains("Termux is not connected yet. Paste the Termux command, restart Termux, then check connection."));
        AppHarness.connect(termux, activity);
        start("zonegaze-flow");
        assertTrue(AppHarness.screen(activity).contains("ZoneGaze Flow runtime is not installed in Termux yet. Tap Setup / Update first."));
        // A fresh started_at together with state running makes setup count as in progress rather
        // than stale.
        activity.getSharedPreferences("zonegaze_flow_termux_setup", 0).edit().putLong("started_at", System.currentTimeMillis())
                .putString("state", "running").apply();
        start("zone-ide");
        assertTrue(AppHarness.screen(activity).contains("Setup / Update is still running in Termux. Wait for it to finish before starting ZoneGaze Flow IDE."));
        // Stops the controller's asset server before the test ends.
        activity.controller.assets.stop();
    }

    @Test
    public void startOpenCopyAndStopZoneGazeFlow() throws Exception {
        AppHarness.setUpRuntime(termux, activity);
        AppHarness.tap(activity, "Termux");
        // The folder name contains a space, and the start must create it under the Termux home.
        AppHarness.type(activity, "~/zonegaze-flow/workspace", "~/projects/first app");
        AppHarness.tap(activity, "Save launch folder");
        AppHarness.settle(activity);
        AppHarness.tap(activity, "Home");
        assertTrue(AppHarness.tap(activity, "Start ZoneGaze Flow").contains("Starting"));
        AppHarness.settle(activity);
        ServerState running = server("zonegaze-flow");
        assertEquals(ServerStatus.RUNNING, running.status);
        // With nothing else on loopback, the flow's URL uses port 3484.
        assertEquals("http://127.0.0.1:3484/", running.url);
        assertTrue(termux.shell("cat ~/zonegaze-flow/logs/server.log").contains("http://127.0.0.1:3484"));
        assertTrue(new java.io.File(termux.home, "projects/first app").isDirectory());
        // Once the port agrees with RUNNING, no pending Starting entry may remain.
        AppHarness.pass(termux, activity, 3);
        assertTrue(activity.dashboard.pendingOperations.isEmpty());

        AppHarness.tap(activity, "Copy URL");
        assertEquals("http://127.0.0.1:3484/", AppHarness.clipboard(activity));
        AppHarness.tap(activity, "Open");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1:3484/", web.getStringExtra("com.pelmetix.app.URL"));
        // Only the IDE passes a code-server password to the web screen.
        assertNull(web.getStringExtra("com.pelmetix.app.CODE_SERVER_PASSWORD"));

        // The tap result shows Stopping at once, and STOPPED appears only after further Termux
        // rounds.
        assertTrue(AppHarness.tap(activity, "Stop").contains("Stopping"));
        AppHarness.settle(activity);
        AppHarness.pass(termux, activity, 5);
        assertEquals(ServerStatus.STOPPED, server("zonegaze-flow").status);
        assertTrue(activity.dashboard.pendingOperations.isEmpty());
    }

    /**
     * The IDE is started with a 32-character password kept in the zonegaze_flow_ide preferences.
     * Open passes that same password to WebActivity, which must load the IDE URL and set a
     * code-server-session cookie for it.
     */
    @Test
    public void theIdeStartsWithItsStoredPasswordAndStops() throws Exception {
        AppHarness.setUpRuntime(termux, activity);
        start("zone-ide");
        termux.drain();
        AppHarness.pass(termux, activity, 3);
        ServerState ide = server("zone-ide");
        assertEquals("http://127.0.0.1:4217/", ide.url);
        activity.openServiceUi(ide);
        Intent web = shadowOf(activity).getNextStartedActivity();
        String password = activity.getSharedPreferences("zonegaze_flow_ide", 0).getString("password", null);
        assertEquals(32, password.length());
        assertEquals(password, web.getStringExtra("com.pelmetix.app.CODE_SERVER_PASSWORD"));
        assertTrue(termux.shell("cat ~/zonegaze-flow/ide.status").contains("ZONE_IDE_STATUS=running"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        AppHarness.await(() -> "http://127.0.0.1:4217/".equals(shadowOf(page.webView).getLastLoadedUrl()));
        assertTrue(CookieManager.getInstance().getCookie("http://127.0.0.1:4217").contains("code-server-session="));

        activity.stopService(ide);
        AppHarness.settle(activity);
        AppHarness.pass(termux, activity, 3);
        assertEquals(ServerStatus.STOPPED, server("zone-ide").status);
    }

    @Test
    public void portsAreProbedOnLoopbackAndListedWithTheirState() throws Exception {
        try (ServerSocket other = new ServerSocket(3486, 8, InetAddress.getByName("127.0.0.1"))) {
            AppHarness.refresh(termux, activity);
            ServerState flow = server("zonegaze-flow");
            assertEquals(ServerStatus.RUNNING, flow.status);
            assertEquals(Integer.valueOf(3486), flow.port);
            AppHarness.tap(activity, "Ports");
            String screen = AppHarness.screen(activity);
            assertTrue(screen, screen.contains("ZoneGaze Flow Port 3486\nrunning"));
            assertTrue(screen, screen.contains("ZoneGaze Flow IDE Ports 4217\nstopped"));
        }
    }
}
