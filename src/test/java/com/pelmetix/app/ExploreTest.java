package com.pelmetix.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Termux;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Test
    public void explore() throws Exception {
        Termux termux = AppHarness.termux();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.await(() -> activity.dashboard.snapshot != null && activity.dashboard.refreshButton.isEnabled());
        AppHarness.tap(activity, "Grant Termux Permission");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.termux.permission.RUN_COMMAND");
        activity.onRequestPermissionsResult(42, new String[]{"com.termux.permission.RUN_COMMAND"}, new int[]{0});
        AppHarness.await(() -> activity.dashboard.refreshButton.isEnabled());
        termux.drain();
        AppHarness.await(() -> activity.dashboard.refreshButton.isEnabled());
        System.out.println("=== after grant\n" + AppHarness.screen(activity));
        activity.setStatusAndRefresh("x");
        AppHarness.await(() -> activity.dashboard.refreshButton.isEnabled());
        System.out.println("=== after refresh\n" + AppHarness.screen(activity));
        AppHarness.tap(activity, "Copy command");
        String clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        System.out.println(termux.shell(clip));
        AppHarness.await(() -> activity.dashboard.refreshButton.isEnabled());
        System.out.println("=== after copy\n" + AppHarness.screen(activity));
        AppHarness.tap(activity, "Open Termux");
        System.out.println("=== started " + shadowOf(activity).getNextStartedActivity());
        activity.setStatusAndRefresh("x");
        AppHarness.await(() -> activity.dashboard.refreshButton.isEnabled());
        System.out.println("=== after open\n" + AppHarness.screen(activity));
        AppHarness.tap(activity, "Check connection");
        AppHarness.await(() -> activity.dashboard.refreshButton.isEnabled());
        termux.drain();
        activity.setStatusAndRefresh("x");
        AppHarness.await(() -> activity.dashboard.refreshButton.isEnabled());
        System.out.println("=== after check\n" + AppHarness.screen(activity));
        AppHarness.tap(activity, "Termux");
        System.out.println("=== termux tab\n" + AppHarness.screen(activity));
        termux.overlay(true);
        AppHarness.tap(activity, "Setup / Update");
        AppHarness.await(() -> activity.dashboard.refreshButton.isEnabled());
        System.out.println("=== setup sent\n" + AppHarness.screen(activity));
        termux.drain();
        System.out.println(termux.shell("cat ~/zonegaze-flow/setup.status; tail -25 ~/zonegaze-flow/logs/setup.log"));
        activity.setStatusAndRefresh("x");
        AppHarness.await(() -> activity.dashboard.refreshButton.isEnabled());
        termux.drain();
        activity.setStatusAndRefresh("x");
        AppHarness.await(() -> activity.dashboard.refreshButton.isEnabled());
        termux.drain();
        activity.setStatusAndRefresh("x");
        AppHarness.await(() -> activity.dashboard.refreshButton.isEnabled());
        System.out.println("=== setup done\n" + AppHarness.screen(activity));
        AppHarness.tap(activity, "Home");
        AppHarness.tap(activity, "Start ZoneGaze Flow");
        AppHarness.await(() -> activity.dashboard.refreshButton.isEnabled());
        System.out.println("=== started\n" + AppHarness.screen(activity));
        termux.stopServers();
    }
}
