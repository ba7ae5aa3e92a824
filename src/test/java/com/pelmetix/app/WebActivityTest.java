/*
 * Builds WebActivity with Robolectric and drives its WebView through the shadow. Page loads are
 * replayed by calling the client's start and finish callbacks, and injected scripts are answered
 * by hand with "null". The first test covers the bar, the viewport script and progress bar, zoom,
 * the screen-size spinner, rotation, recreation and link routing. The second covers the JavaScript
 * bridge's folder picker and the file chooser, whose results return as activity results. The third
 * covers the cache refresh for local pages, which the static WebCacheCleaner.cleared limits to one
 * per process.
 */
package com.pelmetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import stubs.Console;

import unnamed.ViewportPreset;
import unnamed.WebBridge;
import unnamed.WebCacheCleaner;

/**
 * The web screen: its bar, the viewport script, zoom, rotation, saved state, links, the folder
 * picker and file chooser the page can call, and the one cache refresh for local pages.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * setup takes the activity through create, start and resume with the URL extra it loads.
     */
    private ActivityController<WebActivity> open(String url) {
        return Robolectric.buildActivity(WebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("com.pelmetix.app.URL", url)).setup();
    }

    /**
     * A page load as the WebView reports it to its client.
     */
    private static void load(WebActivity web) {
        // Uses the last loaded URL, so call this only after the activity has loaded something.
        String url = shadowOf(web.webView).getLastLoadedUrl();
        shadowOf(web.webView).getWebViewClient().onPageStarted(web.webView, url, null);
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, url);
    }

    /**
     * Answers the last script the page was given, as the WebView does when it has run it.
     */
    private static String answer(ShadowWebView web) {
        // Only the latest script and callback are visible, so each call answers one script. Call
        // it again after the next evaluation to answer that one.
        String script = web.getLastEvaluatedJavascript();
        ValueCallback<String> callback = web.getLastEvaluatedJavascriptCallback();
        // A script evaluated without a callback is returned but not answered.
        if (callback != null) {
            callback.onReceiveValue("null");
        }
        return script;
    }

    @Test
    public void barViewportZoomRotationStateAndLinks() {
        // Marks the cache refresh as already done, so the only reload counted later comes from the
        // preset change.
        WebCacheCleaner.cleared = true;
        ActivityController<WebActivity> controller = open("http://127.0.0.1:5173/app");
        WebActivity web = controller.get();
        ShadowWebView shadow = shadowOf(web.webView);
        assertEquals("http://127.0.0.1:5173/app", shadow.getLastLoadedUrl());
        for (String control : new String[]{"Select screen size", "Zoom out", "Zoom in", "Back to previous screen"}) {
            AppHarness.find(web, control);
        }

        load(web);
        // The first script after load is the viewport script at device width. Answering the next
        // one completes the load and fills the progress bar.
        assertTrue(answer(shadow).contains("width=device-width, initial-scale=1.0"));
        answer(shadow);
        assertEquals(100, web.viewportProgressBar.getProgress());
        // Once full, the bar is hidden after a short delay, not at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.INVISIBLE, web.viewportProgressBar.getVisibility());

        AppHarness.tap(web, "Zoom in");
        // One Zoom in from 1.0 gives 1.2, and one Zoom out returns to 1.0.
        assertEquals(1.2f, web.viewportFrame.scale, 0.001f);
        AppHarness.tap(web, "Zoom out");
        assertEquals(1.0f, web.viewportFrame.scale, 0.001f);

        ((Spinner) AppHarness.find(web, "Select screen size")).setSelection(ViewportPreset.TABLET.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ViewportPreset.TABLET, web.viewportPreset);
        assertEquals(View.VISIBLE, web.viewportProgressBar.getVisibility());
        assertTrue(answer(shadow).contains("width=768,"));
        assertEquals(1, shadow.getReloadInvocations());

        LinearLayout portraitBar = web.topBar;
        Configuration landscape = new Configuration(web.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Both the qualifier and the configuration change, so the activity builds a new bar for
        // landscape and places it first in the root layout.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(landscape);
        assertNotSame(portraitBar, web.topBar);
        assertEquals(0, web.rootLayout.indexOfChild(web.topBar));

        // The chosen preset survives recreation.
        controller.recreate();
        assertEquals(ViewportPreset.TABLET, controller.get().viewportPreset);

        // After recreate the controller holds a new activity, so its WebView and client must be
        // read again.
        WebActivity current = controller.get();
        // An outside https link is kept out of the WebView and opened with an ACTION_VIEW Intent,
        // while a localhost link stays in the WebView.
        assertTrue(shadowOf(current.webView).getWebViewClient().shouldOverrideUrlLoading(current.webView, "https://example.org/docs"));
        Intent browser = shadowOf(current).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/docs", browser.getDataString());
        assertFalse(shadowOf(current.webView).getWebViewClient().shouldOverrideUrlLoading(current.webView, "http://localhost:5173/next"));

        AppHarness.tap(current, "Back to previous screen");
        assertTrue(current.isFinishing());
    }

    @Test
    public void thePagePicksAnAndroidFolderAndFiles() {
        WebActivity web = open("http://127.0.0.1:3484/").get();
        ShadowWebView shadow = shadowOf(web.webView);
        WebBridge bridge = (WebBridge) shadow.getJavascriptInterface("ZoneGazeAndroid");

        // The padded request id must come back trimmed in the event detail.
        bridge.pickDirectory(" req-1 ");
        // The picker is started only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals("android.intent.action.OPEN_DOCUMENT_TREE", picker.getAction());
        shadowOf(web).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AProjects%2Fdemo")));
        // The chosen tree is turned into its Termux path and sent to the page as a
        // zonegaze:android-directory-picked event. Its JSON detail escapes the slashes.
        assertTrue(shadow.getLastEvaluatedJavascript(), shadow.getLastEvaluatedJavascript().contains(
                "zonegaze:android-directory-picked', { detail: {\"requestId\":\"req-1\",\"cancelled\":false,\"path\":\"\\/sdcard\\/Projects\\/demo\"}"));

        bridge.pickDirectory("req-2");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Cancelling reports cancelled true with an error text and no path.
        assertTrue(shadow.getLastEvaluatedJavascript().contains("{\"requestId\":\"req-2\",\"cancelled\":true,\"error\":\"No directory was selected.\"}"));

        bridge.pickDirectory("req-3");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/tree/downloads")));
        // A tree with no Termux path is not treated as a cancel, but it carries an error in place
        // of a path.
        assertTrue(shadow.getLastEvaluatedJavascript().contains(
                "{\"requestId\":\"req-3\",\"cancelled\":false,\"error\":\"Selected Android folder is not available to Termux.\"}"));

        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // Returning true takes over the file chooser and starts a GET_CONTENT picker. The picked
        // URI reaches the callback as its first element.
        assertTrue(shadow.getWebChromeClient().onShowFileChooser(web.webView, chosen::set, new Console.FileInput()));
        Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/file/7")));
        assertEquals(Uri.parse("content://media/external/file/7"), chosen.get()[0]);
    }

    @Test
    public void aLocalDevelopmentPageGetsOneCacheRefreshPerProcess() {
        // Cleared first, so this page counts as the first local page of the process.
        WebCacheCleaner.cleared = false;
        WebActivity web = open("http://127.0.0.1:4173/").get();
        ShadowWebView shadow = shadowOf(web.webView);
        load(web);
        // Answers the viewport script, so the next script is the cache-clearing one. After it the
        // page reloads once and the flag is set.
        answer(shadow);
        assertEquals(WebCacheCleaner.clearCacheScript, answer(shadow));
        assertEquals(1, shadow.getReloadInvocations());
        assertTrue(WebCacheCleaner.cleared);

        // A second load answers both scripts again, but with the flag set no further reload
        // happens.
        load(web);
        answer(shadow);
        answer(shadow);
        assertEquals(1, shadow.getReloadInvocations());
    }
}
