package com.pelmetix.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.Termux;
import unnamed.TermuxBridge;

/**
 * Test helpers: the Termux stand-in, waiting while workers and Termux work, and reading and
 * tapping the screen by its texts.
 */
final class AppHarness {
    private AppHarness() {
    }

    static Termux termux() throws Exception {
        return Termux.install(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the main looper until the condition holds, letting worker threads and Termux work.
     */
    static void await(BooleanSupplier condition) throws Exception {
        // A 30 s deadline, checked after each try. Between tries the test thread sleeps 40 ms so
        // worker threads can run.
        long end = System.currentTimeMillis() + 30000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is asserted only after a failed check, so a condition met late still
            // passes.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(40L);
        }
    }

    static MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(activity);
        return activity;
    }

    /**
     * Waits for the refresh or action in progress to reach the dashboard.
     */
    static void settle(MainActivity activity) throws Exception {
        // A non-null snapshot means the first build has arrived; an enabled Refresh button means
        // no refresh is running.
        await(() -> activity.dashboard.snapshot != null && activity.dashboard.refreshButton.isEnabled());
    }

    /**
     * Lets Termux finish what it was sent, then refreshes the dashboard as Refresh does.
     */
    static void refresh(Termux termux, MainActivity activity) throws Exception {
        // Draining first puts Termux's results in place before the dashboard reads them.
        termux.drain();
        shadowOf(Looper.getMainLooper()).idle();
        activity.setStatusAndRefresh("Refreshing...");
        settle(activity);
    }

    /**
     * Lets app time pass, so the dashboard's own polls run, while Termux works.
     */
    static void pass(Termux termux, MainActivity activity, int seconds) throws Exception {
        // Two 500 ms steps per second, so pass(termux, activity, 3) runs six steps.
        for (int i = 0; i < seconds * 2; i++) {
            termux.drain();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            settle(activity);
        }
    }

    static String clipboard(Activity activity) {
        // Throws when the clipboard holds no clip.
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Grants the Run Command permission as the user does in Android's dialog.
     */
    static void grant(MainActivity activity) throws Exception {
        tap(activity, "Grant Termux Permission");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(TermuxBridge.RUN_COMMAND_PERMISSION);
        // Result 0 is PERMISSION_GRANTED, the dialog's answer after the grant above.
        activity.onRequestPermissionsResult(42, new String[]{TermuxBridge.RUN_COMMAND_PERMISSION}, new int[]{0});
        settle(activity);
    }

    /**
     * The whole connection: permission, the Termux setting pasted in Termux, Termux opened, Check
     * connection, and the overlay allowed.
     */
    static void connect(Termux termux, MainActivity activity) throws Exception {
        if (!activity.dashboard.snapshot.termux.runCommandPermissionGranted) {
            grant(activity);
            refresh(termux, activity);
        }
        tap(activity, "Copy command");
        // Runs the copied command as if it were pasted into Termux.
        termux.shell(clipboard(activity));
        settle(activity);
        tap(activity, "Open Termux");
        // Coming back from Termux resumes the dashboard, which checks again.
        refresh(termux, activity);
        tap(activity, "Check connection");
        settle(activity);
        termux.overlay(true);
        refresh(termux, activity);
    }

    /**
     * Connects, then runs Setup / Update until the setup status reads complete.
     */
    static void setUpRuntime(Termux termux, MainActivity activity) throws Exception {
        connect(termux, activity);
        tap(activity, "Setup / Update");
        settle(activity);
        // At most four refreshes before the final one below.
        for (int i = 0; i < 4 && !activity.dashboard.snapshot.termux.runtimeInstalled; i++) {
            refresh(termux, activity);
        }
        // Once more: a Termux process started while the archive server closed can hold its port for a moment.
        refresh(termux, activity);
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts, null);
        return texts;
    }

    static String screen(Activity activity) {
        return String.join("\n", texts(activity.getWindow().getDecorView()));
    }

    static View find(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        // Matches shown text or content description. A view without a description yields "null"
        // from String.valueOf.
        collect(activity.getWindow().getDecorView(), null, v -> (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
                || text.contentEquals(String.valueOf(v.getContentDescription())) ? found.add(v) : false);
        assertTrue("no view shows " + text + " in:\n" + screen(activity), !found.isEmpty());
        // Prefers a clickable match; otherwise takes the first in tree order.
        return found.stream().filter(View::isClickable).findFirst().orElse(found.get(0));
    }

    /**
     * Taps the view and returns the screen as the tap left it, before a worker's answer replaces
     * the status.
     */
    static String tap(Activity activity, String text) {
        View view = find(activity, text);
        // Climbs to the nearest clickable ancestor; without one it stops at the top view.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // The screen is read before idle(), so posted work has not yet changed it.
        String screen = screen(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static void type(Activity activity, String hint, String text) {
        List<View> found = new ArrayList<>();
        // Takes the first EditText in tree order whose hint matches; found.add returns true.
        collect(activity.getWindow().getDecorView(), null, v -> v instanceof EditText && hint.contentEquals(((EditText) v).getHint()) && found.add(v));
        assertTrue("no input " + hint, !found.isEmpty());
        ((EditText) found.get(0)).setText(text);
    }

    private interface Visitor {
        boolean visit(View view);
    }

    private static void collect(View view, List<String> texts, Visitor visitor) {
        // Hidden views and their whole subtree are skipped, so folded sections neither show text
        // nor match.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (visitor != null) {
            visitor.visit(view);
        }
        // Empty texts are left out of the screen dump.
        if (texts != null && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, visitor);
            }
        }
    }
}
