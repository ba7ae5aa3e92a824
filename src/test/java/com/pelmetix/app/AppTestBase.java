package com.pelmetix.app;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Termux;

/**
 * The app launched with the Termux stand-in installed; what Termux and the app started is ended
 * after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Termux termux;
    protected MainActivity activity;

    /**
     * A fresh Termux state and a fresh activity are made for every test, Termux first, so the app
     * launches with it present.
     */
    @Before
    public void launch() throws Exception {
        termux = AppHarness.termux();
        activity = AppHarness.launch();
    }

    /**
     * Termux is drained before its servers stop, and the asset server held by the activity's
     * controller is stopped last.
     */
    @After
    public void stopServers() throws Exception {
        termux.drain();
        termux.stopServers();
        activity.controller.assets.stop();
    }
}
