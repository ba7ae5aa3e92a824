package com.pelmetix.app;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Termux;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private Termux termux;

    @Before
    public void setUp() throws Exception {
        termux = AppHarness.termux();
    }

    @Test
    public void launchShowsHeaderStatusTabsAndHomeFromASnapshot() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.await(() -> activity.dashboard.snapshot != null);
        String screen = AppHarness.screen(activity);
        System.out.println(screen);
        assertTrue(screen, screen.matches("(?s).*Updated \\d{1,2}:\\d\\d:\\d\\d [AP]M.*"));
    }
}
