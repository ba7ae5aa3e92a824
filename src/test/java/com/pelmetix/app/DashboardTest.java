/*
 * Drives the launched activity through Robolectric and the harness: reads screen text in view
 * order, taps by label or content description, and checks the snapshot, shared preferences,
 * started intents and clipboard. A refresh is proven by a later snapshot.updatedAt, and a pull by
 * synthetic touch events and the refresh layout's circle view. Other tests recreate the activity
 * to check what it restores, deny or grant Run Command, swap Termux for a store build, and follow
 * each Termux helper to the intent or clipboard text it yields.
 */
package com.pelmetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.MultiTask;
import unnamed.Page;
import unnamed.ServerViewBuilder;

/**
 * The dashboard: header, status panel, tabs and sections, Termux detection and the Termux helpers.
 */
public class DashboardTest extends AppTestBase {
    /**
     * Sends a down event, a move every 40 px from fromY up to toY, then an up event at toY, all
     * with one time stamp. For example pull(20, 600) moves at 20, 60 … 580 (15 moves) and lifts at
     * 600, while pull(20, 100) moves only at 20, 60 and 100.
     */
    private void pull(float fromY, float toY) {
        View layout = activity.dashboard.refreshLayout;
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (float y = fromY; y <= toY; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /**
     * Robolectric runs a view animation without the view's own end callback, so the test makes it
     * as Android's drawing code would.
     */
    private void endAnimation() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        activity.dashboard.refreshLayout.circleView.onAnimationEnd();
    }

    @Test
    public void launchShowsHeaderStatusTabsAndHomeAndRefreshesOnRefreshAndPull() throws Exception {
        String screen = AppHarness.screen(activity);
        // The pattern fixes the order of header, status panel, port section and tab labels, and
        // (?s) lets .* span lines between them.
        assertTrue(screen, screen.matches("(?s)Refresh\nRUNTIME STATUS\nStopped\nUpdated \\d{1,2}:\\d\\d:\\d\\d [AP]M\n.*Next step\n.*"
                + "ZONEGAZE FLOW APP PORTS\n.*\nHome\nPermissions\nTermux\nPorts"));
        long first = activity.dashboard.snapshot.updatedAt;

        assertTrue(AppHarness.tap(activity, "Refresh").contains("Refreshing..."));
        AppHarness.settle(activity);
        // A later updatedAt proves that a new snapshot arrived, not just the status text.
        assertTrue(activity.dashboard.snapshot.updatedAt > first);

        long second = activity.dashboard.snapshot.updatedAt;
        pull(20, 600);
        // The long pull sets refreshing and shows the circle before any answer comes back.
        assertTrue(activity.dashboard.refreshLayout.refreshing);
        assertEquals(View.VISIBLE, activity.dashboard.refreshLayout.circleView.getVisibility());
        endAnimation();
        // Once the circle's animation ends, the refresh has started and its status shows.
        assertTrue(AppHarness.screen(activity).contains("Refreshing..."));
        AppHarness.settle(activity);
        assertTrue(activity.dashboard.snapshot.updatedAt > second);
        // A second animation end after the refresh completes clears refreshing and hides the
        // circle.
        endAnimation();
        assertFalse(activity.dashboard.refreshLayout.refreshing);
        assertEquals(View.GONE, activity.dashboard.refreshLayout.circleView.getVisibility());

        // A short pull is not a refresh.
        pull(20, 100);
        assertFalse(activity.dashboard.refreshLayout.refreshing);
    }

    @Test
    public void tabsSectionsAndScrollAreRememberedAndPortLinksJumpToPorts() throws Exception {
        // Collapsing hides the port list's empty text, and the collapsed state must survive into
        // the new activities below.
        AppHarness.tap(activity, "Collapse ZoneGaze Flow app ports");
        assertFalse(AppHarness.screen(activity).contains("No live port detected"));
        AppHarness.tap(activity, "Termux");
        assertTrue(AppHarness.screen(activity).contains("Local terminal environment"));

        // A new activity reads the saved preferences, so the Termux tab tapped above comes back as
        // Page.APPS.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity again = controller.get();
        AppHarness.settle(again);
        assertEquals(Page.APPS, again.dashboard.selectedTab);
        again.dashboard.scrollView.scrollTo(0, 400);
        controller.recreate();
        MainActivity recreated = controller.get();
        AppHarness.settle(recreated);
        // The idle gives the recreated activity time to apply the saved scroll before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(400, recreated.dashboard.scrollView.getScrollY());

        AppHarness.tap(recreated, "Home");
        assertTrue(AppHarness.screen(recreated).contains("ZONEGAZE FLOW APP PORTS"));
        // The section stays collapsed across recreation until it is expanded, and expanding writes
        // zone_ports_expanded.
        assertFalse(AppHarness.screen(recreated).contains("No live port detected"));
        AppHarness.tap(recreated, "Expand ZoneGaze Flow app ports");
        assertTrue(AppHarness.screen(recreated).contains("No live port detected"));
        assertTrue(recreated.getSharedPreferences("zonegaze_flow_dashboard", 0).getBoolean("zone_ports_expanded", false));

        // "+ Add Port" under an empty port list, and "Open ports" (MainActions 7), open Ports.
        ServerViewBuilder builder = new ServerViewBuilder(recreated, recreated,
                new unnamed.MethodReference(1, recreated.dashboard, unnamed.DashboardView.class, "onTabSelected", "", 1));
        // MultiTask with an empty list fills this layout with the empty-port content, whose add
        // button reaches dashboard.onTabSelected through the builder's MethodReference.
        LinearLayout empty = new LinearLayout(recreated);
        new MultiTask(new ArrayList(), builder).call(empty);
        // Home is selected before the layout is added to its content, so the tap below starts from
        // Home.
        AppHarness.find(recreated, "Home").performClick();
        recreated.dashboard.contentLayout.addView(empty);
        AppHarness.tap(recreated, "+  Add Port");
        assertEquals(Page.PORTS, recreated.dashboard.selectedTab);
        AppHarness.tap(recreated, "Home");
        new unnamed.MainActions(builder, 7).call();
        assertEquals(Page.PORTS, recreated.dashboard.selectedTab);
        assertTrue(AppHarness.screen(recreated).contains("Manage local ports"));
    }

    @Test
    public void termuxIsDetectedAndThePermissionIsGrantedOrExplained() throws Exception {
        AppHarness.tap(activity, "Termux");
        String screen = AppHarness.screen(activity);
        // The Termux tab lists its detection rows in this order, with the version that the
        // installed Termux package reports.
        assertTrue(screen, screen.contains("Termux downloaded\nReady\nTermux version\n0.118.1\nCompatible Termux build\nReady"));

        AppHarness.tap(activity, "Grant Termux permission");
        // 42 is the request code that the grant button uses, and grant() in the harness replays
        // results with it.
        assertEquals(42, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A -1 result is a denial: the status asks for approval and this app's details settings
        // screen opens.
        activity.onRequestPermissionsResult(42, new String[]{"com.termux.permission.RUN_COMMAND"}, new int[]{-1});
        assertTrue(AppHarness.screen(activity).contains("Permission still needs approval."));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.pelmetix.app", settings.getDataString());

        AppHarness.tap(activity, "Home");
        AppHarness.grant(activity);
        // A granted permission starts a connection check at once, so its label is the last one
        // Termux received.
        assertEquals("ZoneGaze Flow connection check", termux.labels.get(termux.labels.size() - 1));
        assertTrue(activity.dashboard.snapshot.termux.runCommandPermissionGranted);
    }

    @Test
    public void aPlayStoreTermuxWithoutThePermissionIsNamed() throws Exception {
        // The installed Termux is replaced with a package whose version name starts with
        // googleplay and which declares no permissions.
        android.content.pm.PackageInfo info = activity.getPackageManager().getPackageInfo("com.termux", 0);
        info.versionName = "googleplay.2024.01";
        info.permissions = null;
        shadowOf(activity.getPackageManager()).installPackage(info);
        AppHarness.refresh(termux, activity);
        assertTrue(activity.dashboard.snapshot.termux.googlePlayBuild);
        assertTrue(AppHarness.screen(activity).contains("Replace Play Store Termux with F-Droid or GitHub Termux."));
    }

    @Test
    public void termuxHelpersCopyOpenAndLink() throws Exception {
        AppHarness.tap(activity, "Termux");
        AppHarness.tap(activity, "Copy command");
        // Copying the setting also records external_apps_command_copied, which state() reads into
        // the runtime state.
        assertTrue(AppHarness.clipboard(activity).contains("allow-external-apps = true"));
        assertTrue(activity.getSharedPreferences("zonegaze_flow_termux_launch", 0).getBoolean("external_apps_command_copied", false));
        AppHarness.settle(activity);

        AppHarness.tap(activity, "Copy repair");
        assertEquals("termux-change-repo; apt update && apt full-upgrade -y", AppHarness.clipboard(activity));
        String logCommand = "printf '%s\\n' '--- setup.status ---'; cat ~/zonegaze-flow/setup.status 2>/dev/null || true; printf '%s\\n' '--- setup.log ---'; tail -n 120 ~/zonegaze-flow/logs/setup.log || echo 'No setup log found yet'";
        // The row is built directly, its first child is the copy button, and the clipboard must
        // hold the command unchanged.
        new unnamed.LayoutBuilder(activity, activity).createCopyRow(logCommand, "Copy setup log command").getChildAt(0).performClick();
        assertEquals(logCommand, AppHarness.clipboard(activity));
        AppHarness.tap(activity, "Copy setup steps");
        assertTrue(AppHarness.clipboard(activity).startsWith("1. Install compatible Termux"));

        AppHarness.tap(activity, "Open Termux");
        assertEquals("com.termux", shadowOf(activity).getNextStartedActivity().getPackage());
        // Opening Termux records opened_for_setup, which state() reads back.
        assertTrue(activity.getSharedPreferences("zonegaze_flow_termux_launch", 0).getBoolean("opened_for_setup", false));
        AppHarness.tap(activity, "Overlay settings");
        Intent overlay = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", overlay.getAction());
        // The overlay settings target Termux's package, matching state()'s overlay check against
        // Termux's uid.
        assertEquals("package:com.termux", overlay.getDataString());
        AppHarness.tap(activity, "F-Droid");
        assertEquals("https://f-droid.org/en/packages/com.termux/", shadowOf(activity).getNextStartedActivity().getDataString());

        // With Termux removed, launchTermux shows the same not-installed text as state()'s
        // diagnostic.
        shadowOf(activity.getPackageManager()).deletePackage("com.termux");
        activity.launchTermux();
        assertTrue(AppHarness.screen(activity).contains("Termux is not installed."));
    }
}
