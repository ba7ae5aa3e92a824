/*
 * Unit checks for helpers in ZoneGazeUtils, WebCacheCleaner, CollectionUtils and IntRange, for
 * MainActivity.isTransitionPending, and for DashboardView's clearing of pending operations. The
 * state helper builds a TermuxRuntimeState in which every requirement before a named one is met,
 * so buildStatusMessage can be checked step by step. The snapshot helper builds a one-server
 * ServerSnapshot for the flow, with or without a URL.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelmetix.app.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the jobs rest on: storage paths, the next-step order, stale setups, port ranges,
 * shell quoting, and when a pending start or stop is over.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneGazeRulesTest {
    @Test
    public void storagePathsMapEachVolumeAndRejectWhatTermuxCannotReach() {
        String tree = "content://com.android.externalstorage.documents/tree/";
        // The trailing slash is dropped, and a bare primary root maps to /sdcard.
        assertEquals("/sdcard/Music", ZoneGazeUtils.resolveStoragePath(tree + "primary%3AMusic%2F"));
        assertEquals("/sdcard", ZoneGazeUtils.resolveStoragePath(tree + "primary%3A"));
        // home maps into Documents, and a volume id becomes a lower-case /storage path. An id that
        // is neither (such as one with a space) gives null, as does a non-external provider. File
        // URIs are decoded with + kept literal.
        assertEquals("/sdcard/Documents/notes", ZoneGazeUtils.resolveStoragePath(tree + "home%3Anotes"));
        assertEquals("/storage/1a2b-3c4d/DCIM", ZoneGazeUtils.resolveStoragePath(tree + "1A2B-3C4D%3ADCIM"));
        assertNull(ZoneGazeUtils.resolveStoragePath(tree + "usb%20drive%3Ax"));
        assertNull(ZoneGazeUtils.resolveStoragePath("content://com.android.providers.downloads.documents/tree/downloads"));
        assertEquals("/sdcard/a+b c", ZoneGazeUtils.resolveStoragePath("file:///sdcard/a+b%20c"));
    }

    /**
     * Builds a state in which every requirement listed before unmet is met and, among the marker
     * flags, only unmet itself is set.
     */
    private static TermuxRuntimeState state(String unmet, boolean running) {
        boolean[] f = new boolean[14];
        String[] names = {"installed", "known", "requested", "granted", "checking", "blocked", "copied", "opened", "connected", "overlay", "node", "git", "runtime", "play"};
        for (int i = 0; i < f.length; i++) {
            int order = Arrays.asList(names).indexOf(unmet);
            // Requirement flags are indices 0 to 3 and 8 to 12; checking, blocked, copied, opened
            // and play are markers. For "blocked" (index 5), flags 0 to 3 are true, 8 to 12 false,
            // and only marker 5 is true. For "", order is -1, so every requirement is met and no
            // marker is set.
            f[i] = i < 4 || i == 8 || i == 9 || i > 9 && i < 13 ? (order < 0 || i < order) : (unmet.equals(names[i]));
        }
        // running goes into the setup task state, which is how the node case reaches the
        // setup-running message.
        return new TermuxRuntimeState(f[0], "0.118.1", f[13], f[1], f[2], f[3], true, f[8], f[4], f[7], f[5], f[6], f[9], f[10], f[11], false, false, null,
                f[12], false, new TermuxTaskState(0L, 0L, running, null, null, null), false, true, f[8], true, "");
    }

    @Test
    public void theNextStepIsTheFirstUnmetRequirementInOrder() {
        // Each case names the first unmet requirement and expects that step's advice. With
        // everything met, the second argument switches between the two ready messages.
        assertEquals("Install Termux.", ZoneGazeUtils.buildStatusMessage(state("installed", false), false));
        assertTrue(ZoneGazeUtils.buildStatusMessage(state("known", false), false).startsWith("Install Termux from F-Droid/GitHub"));
        assertTrue(ZoneGazeUtils.buildStatusMessage(state("requested", false), false).startsWith("Reinstall or update"));
        assertTrue(ZoneGazeUtils.buildStatusMessage(state("granted", false), false).startsWith("Allow ZoneGaze Flow to send commands"));
        assertTrue(ZoneGazeUtils.buildStatusMessage(state("checking", false), false).startsWith("Waiting for Termux"));
        assertTrue(ZoneGazeUtils.buildStatusMessage(state("blocked", false), false).startsWith("Copy the Termux command."));
        assertTrue(ZoneGazeUtils.buildStatusMessage(state("connected", false), false).startsWith("Open Termux. If the copied command"));
        assertTrue(ZoneGazeUtils.buildStatusMessage(state("overlay", false), false).startsWith("Allow Termux Display over other apps"));
        assertTrue(ZoneGazeUtils.buildStatusMessage(state("node", true), false).startsWith("Setup / Update is running"));
        assertTrue(ZoneGazeUtils.buildStatusMessage(state("runtime", false), false).startsWith("Tap Setup / Update."));
        assertEquals("Tap Start, then Open.", ZoneGazeUtils.buildStatusMessage(state("", false), false));
        assertTrue(ZoneGazeUtils.buildStatusMessage(state("", false), true).startsWith("Everything needed is ready."));
    }

    @Test
    public void aSetupRunningForHalfAnHourIsStale() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        long now = System.currentTimeMillis();
        // A setup started a minute ago counts as running, with no result yet.
        activity.getSharedPreferences("zonegaze_flow_termux_setup", 0).edit().putLong("started_at", now - 60000L).putString("state", "running").apply();
        TermuxTaskState fresh = ZoneGazeUtils.loadSetupState(activity, now);
        assertTrue(fresh.running);
        assertNull(fresh.succeeded);
        // Read half an hour later (31 minutes after it started), the same record is no longer
        // running and counts as failed.
        TermuxTaskState stale = ZoneGazeUtils.loadSetupState(activity, now + 1800000L);
        assertFalse(stale.running);
        assertEquals(Boolean.FALSE, stale.succeeded);
        assertTrue(stale.message.startsWith("Setup / Update has not returned a result."));
    }

    @Test
    public void portRangesAreFormattedAndReserved() {
        // Values are sorted and deduplicated before runs are merged: 5,1,2,2,3 becomes 1,2,3 and
        // 5, written "1-3, 5". An empty list gives an empty string.
        assertEquals("1-3, 5", ZoneGazeUtils.formatIntRanges(Arrays.asList(5, 1, 2, 2, 3)));
        assertEquals("4217", ZoneGazeUtils.formatIntRanges(Collections.singletonList(4217)));
        assertEquals("", ZoneGazeUtils.formatIntRanges(new ArrayList<>()));
        // The reserved ports come out in ascending order: 3484 to 3489, then 4173 and 4217.
        assertEquals(Arrays.asList(3484, 3485, 3486, 3487, 3488, 3489, 4173, 4217), new ArrayList<>(WebCacheCleaner.reservedPorts));
        // IntRange(1, 8, 3) steps by 3 from 1, giving 1, 4 and 7; the next value, 10, is past 8.
        assertEquals(Arrays.asList(1, 4, 7), CollectionUtils.toList(CollectionUtils.toSet(new IntRange(1, 8, 3))));
        assertTrue(IntRange.EMPTY.isEmpty());
    }

    @Test
    public void shellQuotingKeepsQuotes() {
        // Each single quote closes the quoted run, adds a double-quoted quote and reopens, so it's
        // here becomes 'it', then "'", then 's here'.
        assertEquals("'it'\"'\"'s here'", ZoneGazeUtils.shellQuote("it's here"));
    }

    /**
     * A flow server with one port: a null url makes it STOPPED and any url RUNNING. at is the
     * snapshot time.
     */
    private static ServerSnapshot snapshot(String url, long at) {
        ServerDefinition definition = new ServerDefinition("zonegaze-flow", "ZoneGaze Flow", "", Arrays.asList(3484), PortKind.ZONE, "/");
        ArrayList<ServerState> zone = new ArrayList<>();
        zone.add(new ServerState(definition, url == null ? ServerStatus.STOPPED : ServerStatus.RUNNING, url, null, false, false, false, false, null));
        return new ServerSnapshot(state("", false), "~", zone, new ArrayList<>(), at);
    }

    @Test
    public void aPendingStartOrStopEndsWhenThePortAgreesOrAfterTwoMinutes() {
        // Starting stays pending until the flow has a URL, and Stopping while it still has one.
        // Restarting is not pending with the flow stopped, and an id absent from the snapshot is
        // never pending.
        assertTrue(MainActivity.isTransitionPending("zonegaze-flow", "Starting", snapshot(null, 0L)));
        assertFalse(MainActivity.isTransitionPending("zonegaze-flow", "Starting", snapshot("http://127.0.0.1:3484/", 0L)));
        assertTrue(MainActivity.isTransitionPending("zonegaze-flow", "Stopping", snapshot("http://127.0.0.1:3484/", 0L)));
        assertFalse(MainActivity.isTransitionPending("zonegaze-flow", "Restarting", snapshot(null, 0L)));
        assertFalse(MainActivity.isTransitionPending("zone-ide", "Starting", snapshot(null, 0L)));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        DashboardView dashboard = activity.dashboard;
        long now = System.currentTimeMillis();
        // Rendering keeps a Stopping entry while the URL remains and drops it once the snapshot
        // shows the flow stopped.
        dashboard.pendingOperations.put("zonegaze-flow", new PendingOperation("zonegaze-flow", "Stopping", now));
        dashboard.render(snapshot("http://127.0.0.1:3484/", now), false);
        assertEquals(1, dashboard.pendingOperations.size());
        dashboard.render(snapshot(null, now), false);
        assertTrue(dashboard.pendingOperations.isEmpty());
        dashboard.pendingOperations.put("zonegaze-flow", new PendingOperation("zonegaze-flow", "Starting", now));
        // A Starting entry is dropped once the snapshot is 120001 ms later, just over two minutes,
        // even though the flow is still stopped.
        dashboard.render(snapshot(null, now + 120001L), false);
        assertTrue(dashboard.pendingOperations.isEmpty());
    }
}
