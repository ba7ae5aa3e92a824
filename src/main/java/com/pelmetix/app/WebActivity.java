/*
 * Hosts a full-screen WebView that shows the URL passed in the launching intent and adds a native
 * top bar with a logo, a viewport-size spinner, zoom buttons, a Back button and a thin progress
 * bar. When the intent also carries a password, the first page is not loaded here; a NetworkTask
 * is started on a daemon thread with the URL and password instead. Page JavaScript reaches the
 * activity through the WebBridge registered as ZoneGazeAndroid and can open the Android folder
 * picker. The picker's result comes back through onActivityResult and is sent to the page as a
 * zonegaze:android-directory-picked CustomEvent. The viewport preset and WebView history survive
 * recreation through the saved-instance Bundle, and pendingDirectoryRequestId and
 * fileChooserCallback link a started picker or chooser to its later result.
 */
package com.pelmetix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ServiceWorkerController;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ZoomFrameLayout;
import unnamed.MethodReference;
import unnamed.WebBridge;
import unnamed.ArrayUtils;
import unnamed.ViewHelper;
import unnamed.ScriptResultCallback;
import unnamed.Callback;
import unnamed.DeferredScroll;
import unnamed.ZoneGazeUtils;
import unnamed.UnitAction;
import unnamed.WebInsetsListener;
import unnamed.StringUtils;
import unnamed.ViewportAction;
import unnamed.PageClient;
import unnamed.ChromeClient;
import unnamed.WebCacheCleaner;
import unnamed.ViewportSpinnerListener;
import unnamed.StyledSpinnerAdapter;
import unnamed.ViewportPreset;
import unnamed.LogoView;
import unnamed.ThemeColors;
import unnamed.NetworkTask;

public final class WebActivity extends Activity {
	public static final int NONE = 0;
	public WebView webView;
	public ZoomFrameLayout viewportFrame;
	public LinearLayout rootLayout;
	public LinearLayout topBar;
	public ProgressBar viewportProgressBar;
	public WebCacheCleaner cacheCleaner;
	/**
	 * Saved by id in onSaveInstanceState and looked up again in onCreate; its width is what
	 * injectViewportScript writes into the page's viewport meta tag.
	 */
	public ViewportPreset viewportPreset = ViewportPreset.DEVICE;
	/**
	 * Set false in onCreate and true as the first step of onDestroy.
	 */
	public boolean destroyed;
	/**
	 * Pending callback of the page's file chooser; it is answered either in onActivityResult for
	 * request 4201's sibling code 4202 or with an empty Uri array in onDestroy, and cleared in
	 * both cases.
	 */
	public ValueCallback fileChooserCallback;
	/**
	 * Id of the folder-picker request that is waiting for a result; set by
	 * openAndroidDirectoryPicker and cleared when the result arrives or the launch fails.
	 */
	public String pendingDirectoryRequestId;

	@Override
	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "SourceLockedOrientationActivity"})
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Adjust-resize makes the window shrink when the soft keyboard opens, so the WebView is
        // resized rather than covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		destroyed = false;
		// An id that is missing or matches no preset leaves restoredPreset null, which falls back
		// to DEVICE.
		String presetId = savedInstanceState == null ? null : savedInstanceState.getString(StateKeys.VIEWPORT_PRESET);
		ViewportPreset restoredPreset = null;
		for (ViewportPreset preset : ViewportPreset.values()) {
			if (preset.id.equals(presetId)) {
				restoredPreset = preset;
				break;
			}
		}
		viewportPreset = restoredPreset == null ? ViewportPreset.DEVICE : restoredPreset;
		String url = getIntent().getStringExtra(Extras.URL);
		// A missing or blank URL finishes the activity before the WebView exists, so webView stays
		// null; the lifecycle methods below check for that.
		if (url == null || StringUtils.isBlank(url)) {
			finish();
			return;
		}
		String password = getIntent().getStringExtra(Extras.CODE_SERVER_PASSWORD);
		webView = new WebView(this);
		webView.setWebViewClient(new PageClient(this));
		webView.setWebChromeClient(new ChromeClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setAllowFileAccess(true);
		// Caching is off in three places: these settings, the cache cleared just below, and the
		// service worker settings.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setTextZoom(Defaults.PAGE_ZOOM_100);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// Appends a token to the platform's default user agent instead of replacing it.
		webView.getSettings().setUserAgentString(
			webView.getSettings().getUserAgentString() + " PelmeTixAndroidWebView/1");
		webView.setInitialScale(Defaults.PAGE_ZOOM_100);
		cacheCleaner = new WebCacheCleaner(webView);
		webView.clearCache(true);
		ServiceWorkerController.getInstance().getServiceWorkerWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Page scripts see the bridge as window.ZoneGazeAndroid; the MethodReference names
		// openAndroidDirectoryPicker, handed to the bridge so page calls can reach that method.
		webView.addJavascriptInterface(new WebBridge(this, new MethodReference(1, this, WebActivity.class,
			"openAndroidDirectoryPicker", "openAndroidDirectoryPicker(Ljava/lang/String;)V", 2)), "ZoneGazeAndroid");
		CookieManager.getInstance().setAcceptCookie(true);
		viewportFrame = new ZoomFrameLayout(this);
		viewportFrame.setBackgroundColor(ThemeColors.backgroundColor);
		viewportFrame.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(ThemeColors.backgroundColor);
		topBar = buildTopBar();
		rootLayout.addView(topBar, new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the viewport frame all vertical space left under the top
		// bar.
		rootLayout.addView(viewportFrame, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				0,
				1f));
		setContentView(rootLayout);
		View contentRoot = rootLayout;
		getWindow().setStatusBarColor(ThemeColors.backgroundColor);
		getWindow().setNavigationBarColor(ThemeColors.backgroundColor);
		// From API 30 the content draws behind the system bars, and the root's WebInsetsListener
		// takes care of the insets; requestApplyInsets asks for a first pass.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			getWindow().setDecorFitsSystemWindows(false);
		}
		contentRoot.setOnApplyWindowInsetsListener(new WebInsetsListener());
		contentRoot.requestApplyInsets();
		// When restored history exists the page is not reloaded; only the viewport script is run
		// again for the current preset.
		WebBackForwardList restored = savedInstanceState == null ? null : webView.restoreState(savedInstanceState);
		boolean hasHistory = (restored != null ? restored.getSize() : 0) > 0;
		if (hasHistory) {
			injectViewportScript(new ViewportAction(this, 4));
			return;
		}
		// Without a password the URL loads directly; otherwise loading is left to the NetworkTask
		// on the zone-ide-login thread.
		if (password == null || StringUtils.isBlank(password)) {
			webView.loadUrl(url);
			return;
		}
		ZoneGazeUtils.startDaemonThread("zone-ide-login", new NetworkTask(this, url, password, 1), 23);
	}

	/**
	 * The unchecked cast lets any Throwable, checked or not, be thrown without a throws clause; it
	 * always throws, and the RuntimeException return type only allows callers to write throw
	 * sneakyThrow(x).
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

    public static final boolean openExternalLink(WebActivity activity, Uri uri) {
        String scheme = uri.getScheme() != null ? uri.getScheme().toLowerCase(Locale.ROOT) : null;
        if (!ZoneGazeUtils.equalsNullSafe(scheme, "http") && !ZoneGazeUtils.equalsNullSafe(scheme, "https")) {
            return false;
        }
        String host = uri.getHost() != null
            ? uri.getHost().toLowerCase(Locale.ROOT)
            : null;
        if (host == null || host.equals(Hosts.LOCALHOST) || host.equals(Hosts.LOOPBACK) || host.equals(Hosts.IPV6_LOOPBACK)) {
            return false;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }

	public static void storeCookies(URL url, HttpURLConnection connection) {
		if (connection == null) {
			return;
		}
		String origin = url.getProtocol() + "://" + url.getHost() + (url.getPort() > 0 ? ":" + url.getPort() : "");
		Map<String, List<String>> headerFields = connection.getHeaderFields();
		for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
			String name = entry.getKey();
			List<String> values = entry.getValue();
			if (name != null && name.equalsIgnoreCase("Set-Cookie")) {
				for (String cookie : values) {
					CookieManager.getInstance().setCookie(origin, cookie);
				}
			}
		}
		CookieManager.getInstance().flush();
	}

	// defaultsMask: bit 2 drops the path, bit 4 drops the error, bit 8 reports the pick as not cancelled.
	public static void dispatchDirectoryResult(WebActivity activity, String requestId, String path, String error, int defaultsMask) {
		try {
			if ((defaultsMask & 2) != 0) {
				path = null;
			}
			if ((defaultsMask & 4) != 0) {
				error = null;
			}
			// Examples: mask 2 keeps the error, drops the path and reports cancelled true; mask 10
			// keeps the error with cancelled false; mask 12 keeps the path, drops the error,
			// cancelled false.
			boolean cancelled = (defaultsMask & 8) == 0;
			WebView target = activity.webView;
			if (target == null) {
				return;
			}
			// JSONObject's toString gives a JSON literal, so requestId, path and error are escaped
			// by JSON rules before being joined into the script.
			JSONObject detail = new JSONObject().put("requestId", requestId).put("cancelled", cancelled);
			if (path != null) {
				detail.put("path", path);
			}
			if (error != null) {
				detail.put("error", error);
			}
			target.evaluateJavascript("window.dispatchEvent(new CustomEvent('zonegaze:android-directory-picked', { detail: "
					+ detail + " }));", null);
		} catch (Throwable thrown) {
			// Any failure, including the checked JSONException from put, is rethrown unchanged.
			throw sneakyThrow(thrown);
		}
	}

    @Override
    public final void onBackPressed() {
        goBackOrFinish();
    }

    @Override
	public final void onResume() {
		super.onResume();
		// webView is null when onCreate finished early for a missing URL.
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	public final void onPause() {
		if (webView != null) {
			webView.onPause();
		}
		// Flushing on pause writes the cookie store to persistent storage while the activity is
		// still alive.
		CookieManager.getInstance().flush();
		super.onPause();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		if (webView != null) {
			webView.saveState(outState);
		}
		// The preset id is saved next to the WebView history that saveState writes into the same
		// Bundle.
		outState.putString(StateKeys.VIEWPORT_PRESET, viewportPreset.id);
		super.onSaveInstanceState(outState);
	}

	@Override
	public final void onDestroy() {
		destroyed = true;
		// A chooser still waiting is answered with an empty selection before the WebView goes
		// away.
		if (fileChooserCallback != null) {
			fileChooserCallback.onReceiveValue(new Uri[0]);
		}
		fileChooserCallback = null;
		if (webView != null) {
			// The WebView is detached from its parent before loading stops and it is destroyed.
			ViewParent parent = webView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(webView);
			}
			webView.stopLoading();
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4201) {
			// Result of the Android directory picker.
			String requestId = pendingDirectoryRequestId;
			// A result with no stored request id is ignored.
			if (requestId == null) {
				return;
			}
			pendingDirectoryRequestId = null;
			// A cancelled or failed pick uses mask 2: path dropped, error kept, cancelled true.
			if (resultCode != Activity.RESULT_OK) {
				dispatchDirectoryResult(this, requestId, null, "No directory was selected.", 2);
				return;
			}
			Uri treeUri = data != null ? data.getData() : null;
			if (treeUri == null) {
				dispatchDirectoryResult(this, requestId, null, "No directory was selected.", 2);
				return;
			}
			// Only the read and write grant bits the picker returned are persisted; if the
			// platform refuses, the pick still goes on.
			int permissionFlags = data.getFlags()
				& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			if (permissionFlags != 0) {
				try {
					getContentResolver().takePersistableUriPermission(treeUri, permissionFlags);
				} catch (SecurityException ignored) {
					// Continue without a persisted grant.
				}
			}
			// Mask 10 sends the error with cancelled false; mask 12 sends the resolved path with
			// cancelled false.
			String termuxPath = ZoneGazeUtils.resolveStoragePath(treeUri.toString());
			if (termuxPath == null) {
				dispatchDirectoryResult(this, requestId, null, "Selected Android folder is not available to Termux.", 10);
			} else {
				dispatchDirectoryResult(this, requestId, termuxPath, null, 12);
			}
		} else if (requestCode == 4202) {
			// Result of the web page's file chooser.
			ValueCallback callback = fileChooserCallback;
			if (callback != null) {
				fileChooserCallback = null;
				// parseResult gives null when nothing was chosen, and the callback then gets an
				// empty array; the field is cleared before the callback runs.
				Uri[] uris = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
				callback.onReceiveValue(uris == null ? new Uri[0] : uris);
			}
		}
	}

	/**
	 * Steps back in WebView history while possible and finishes the activity only when there is
	 * none.
	 */
	public final void goBackOrFinish() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return;
		}
		finish();
	}

	/**
	 * Finds or creates the page's viewport meta tag, marks it, sets its width from the current
	 * preset and fires a resize event. Example: a preset width of 1280 gives content "width=1280,
	 * initial-scale=1.0, maximum-scale=5.0, user-scalable=yes". The script's result goes to
	 * ScriptResultCallback with the given callback.
	 */
	public final void injectViewportScript(Callback callback) {
		if (webView == null) return;
		webView.evaluateJavascript(StringUtils.trimIndent("\n\t\t(function() {\n\t\t\tvar meta = document.querySelector('meta[name=\"viewport\"]');\n\t\t\tif (!meta) {\n\t\t\t\tmeta = document.createElement('meta');\n\t\t\t\tmeta.setAttribute('name', 'viewport');\n\t\t\t\tdocument.head.appendChild(meta);\n\t\t\t}\n\t\t\tmeta.setAttribute('data-zonegaze-webview', 'true');\n\t\t\tmeta.setAttribute('content', 'width="
				+ viewportPreset.width
				+ ", initial-scale=1.0, maximum-scale=5.0, user-scalable=yes');\n\t\t\twindow.dispatchEvent(new Event('resize'));\n\t\t})();\n\t"),
			new ScriptResultCallback(this, callback, 0));
	}

	/**
	 * In landscape the logo (190dp), the controls and Back share one 48dp row; in portrait the
	 * logo takes the row's spare width and the controls go in a second 44dp row. Each call creates
	 * a new progress bar and stores it in viewportProgressBar.
	 */
	public final LinearLayout buildTopBar() {
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.VERTICAL);
		bar.setBackgroundColor(ThemeColors.deepPanelColor);

		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dpToPx(12), 0, dpToPx(12), 0);
		LinearLayout.LayoutParams mainRowParams;
		if (landscape) {
			mainRowParams = new LinearLayout.LayoutParams(dpToPx(190), dpToPx(34));
		} else {
			mainRowParams = new LinearLayout.LayoutParams(0, dpToPx(34), 1f);
		}
		row.addView(new LogoView(this), mainRowParams);

		WebActivity builderActivity = this;
		ViewportPreset currentPreset = viewportPreset;
		// One ViewportAction type serves preset choice, zoom out and zoom in, told apart by its
		// integer code.
		ViewportAction onPresetSelected = new ViewportAction(this, 0);
		ViewportAction onZoomOut = new ViewportAction(this, 1);
		ViewportAction onZoomIn = new ViewportAction(this, 2);
		LinearLayout controls = new LinearLayout(this);
		controls.setOrientation(LinearLayout.HORIZONTAL);
		controls.setGravity(Gravity.CENTER_VERTICAL);
		controls.setPadding(
			landscape ? dpToPx(8) : dpToPx(12),
			0,
			landscape ? dpToPx(8) : dpToPx(12),
			landscape ? 0 : dpToPx(8));
		int controlHeight = landscape ? dpToPx(34) : dpToPx(36);
		ViewportPreset[] presets = ViewportPreset.values();
		ArrayList labels = new ArrayList<>(presets.length);
		for (ViewportPreset preset : presets) {
			labels.add(preset.label);
		}
		ArrayAdapter adapter = new StyledSpinnerAdapter(this, labels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = new Spinner(this);
		spinner.setContentDescription("Select screen size");
		Context spinnerContext = spinner.getContext();
		GradientDrawable spinnerBackground = new GradientDrawable();
		spinnerBackground.setColor(ThemeColors.panelColor);
		// The 1dp stroke and 8dp corner radius are multiplied by display density and truncated to
		// whole pixels.
		spinnerBackground.setStroke((int) (spinnerContext.getResources().getDisplayMetrics().density * 1.0F), ThemeColors.surfaceColor);
		spinnerBackground.setCornerRadius((int) (8.0F * spinnerContext.getResources().getDisplayMetrics().density));
		spinner.setBackground(spinnerBackground);
		spinner.setPadding(dpToPx(8), 0, dpToPx(8), 0);
		spinner.setAdapter(adapter);
		int selectedIndex = ArrayUtils.indexOf(ViewportPreset.values(), currentPreset);
		// indexOf gives a negative value when the preset is not in the list, and the spinner then
		// selects the first entry; the selection is set before the listener is attached.
		spinner.setSelection(selectedIndex < 0 ? 0 : selectedIndex, false);
		spinner.setOnItemSelectedListener(new ViewportSpinnerListener(onPresetSelected));
		controls.addView(spinner, new LinearLayout.LayoutParams(0, controlHeight, 1.0F));
		Button zoomOut = ViewHelper.createButton(builderActivity, "-", false, new UnitAction(onZoomOut));
		zoomOut.setTextSize(18.0F);
		zoomOut.setContentDescription("Zoom out");
		controls.addView(zoomOut, buttonParams(landscape));
		Button zoomIn = ViewHelper.createButton(builderActivity, "+", false, new UnitAction(onZoomIn));
		zoomIn.setTextSize(18.0F);
		zoomIn.setContentDescription("Zoom in");
		controls.addView(zoomIn, buttonParams(landscape));
		// A view may have only one parent, so controls joins the row in landscape and the bar
		// below in portrait, never both.
		if (landscape) {
			row.addView(controls, new LinearLayout.LayoutParams(0, dpToPx(40), 1f));
		}

		Button back = ViewHelper.createButton(this, "Back", false, new ViewportAction(this, 3));
		back.setContentDescription("Back to previous screen");
		row.addView(back, new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			dpToPx(36)));
		bar.addView(row, new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			dpToPx(48)));

		if (!landscape) {
			bar.addView(controls, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				dpToPx(44)));
		}

		// Starts hidden at 0 out of 100; showProgress shows it and completeProgress fills it.
		ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressBar.setVisibility(View.INVISIBLE);
		progressBar.setProgressTintList(ColorStateList.valueOf(ThemeColors.accentColor));
		progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(ThemeColors.panelColor));
		viewportProgressBar = progressBar;
		bar.addView(viewportProgressBar, new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			dpToPx(3)));
		return bar;
	}

	/**
	 * Sets 100, then runs DeferredScroll on the bar after PROGRESS_HIDE_DELAY, 160 ms.
	 */
	public final void completeProgress() {
		if (viewportProgressBar == null) return;
		viewportProgressBar.setProgress(100);
		viewportProgressBar.postDelayed(new DeferredScroll(this, 0), Defaults.PROGRESS_HIDE_DELAY);
	}

	/**
	 * Rebuilds the top bar for the new orientation and puts it back at index 0, above the viewport
	 * frame. The rebuilt bar's progress bar starts hidden at 0, so a bar that was visible is shown
	 * again at 40; the earlier value is not kept.
	 */
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (rootLayout == null || topBar == null) return;
		boolean showProgress = viewportProgressBar != null && viewportProgressBar.getVisibility() == View.VISIBLE;
		rootLayout.removeView(topBar);
		topBar = buildTopBar();
		rootLayout.addView(topBar, 0, new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT));
		if (showProgress) {
			showProgress(40);
		}
	}

	public final LinearLayout.LayoutParams buttonParams(boolean landscape) {
		// Buttons are 44dp wide, 34dp high in landscape or 36dp in portrait, with an 8dp start
		// margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(44), landscape ? dpToPx(34) : dpToPx(36));
		params.setMarginStart(dpToPx(8));
		return params;
	}

	/**
	 * Only one request id is held, so a later call replaces it and only the newest request gets a
	 * result.
	 */
	public final void openAndroidDirectoryPicker(String requestId) {
		pendingDirectoryRequestId = requestId;
		try {
			startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION), 4201);
		} catch (RuntimeException e) {
			pendingDirectoryRequestId = null;
			// A launch failure, such as no app handling the intent, clears the pending id and
			// reports the exception's message or a fixed text with mask 2.
			dispatchDirectoryResult(this, requestId, null, e.getMessage() == null ? "Could not open the Android folder picker." : e.getMessage(), 2);
		}
	}

	public final int dpToPx(int dp) {
		// Truncates toward zero: 12dp at density 2.75 gives 33px.
		return (int) (dp * getResources().getDisplayMetrics().density);
	}

	public final void showProgress(int value) {
		if (viewportProgressBar == null) return;
		viewportProgressBar.setVisibility(View.VISIBLE);
		// The value is limited against 99 by coerceInInt, while completeProgress sets 100
		// directly.
		viewportProgressBar.setProgress(ZoneGazeUtils.coerceInInt(value, Defaults.MAX_PROGRESS_BEFORE_COMPLETE));
	}

	/**
	 * Keys of the string extras read from the launching intent.
	 */
	static final class Extras {
		static final String URL = "com.pelmetix.app.URL";
		static final String CODE_SERVER_PASSWORD = "com.pelmetix.app.CODE_SERVER_PASSWORD";

		private Extras() {}
	}

	static final class Defaults {
		static final int PROGRESS_HIDE_DELAY = 160;
		static final int MAX_PROGRESS_BEFORE_COMPLETE = 99;
		static final int PAGE_ZOOM_100 = 100;

		private Defaults() {}
	}

	static final class StateKeys {
		static final String VIEWPORT_PRESET = "com.pelmetix.app.VIEWPORT_PRESET";

		private StateKeys() {}
	}

	/**
	 * Host names compared after lowercasing in openExternalLink.
	 */
	static final class Hosts {
		static final String LOCALHOST = "localhost";
		static final String LOOPBACK = "127.0.0.1";
		// Uri keeps an IPv6 host's brackets.
		static final String IPV6_LOOPBACK = "[::1]";

		private Hosts() {}
	}

}
