/*
 * Receives a WebView script result and runs a follow-up step chosen by kind; the result value
 * itself is ignored. Kind 0 expects a WebActivity target: it resets the viewport frame's zoom
 * state, requests layout of the web view and frame, posts a DeferredScroll to repeat the web view
 * layout later, injects a script that keeps the focused text field visible, and finally runs the
 * callback. Any other kind expects a WebCacheCleaner target with a ViewportAction callback and,
 * when the web view is still attached to a parent, runs the action and reloads the page.
 */
package unnamed;

import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.pelmetix.app.WebActivity;

public final class ScriptResultCallback implements ValueCallback {
    public final int kind;
    public final Object target;
    public final Callback callback;

    public ScriptResultCallback(Object target, Callback callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final void onReceiveValue(Object result) {
        switch (kind) {
            case 0:
                WebActivity webActivity = (WebActivity) target;
                View currentWebView = webActivity.webView;
                // The reset and layout requests are skipped unless both the web view and the
                // viewport frame exist.
                if (currentWebView != null) {
                    ZoomFrameLayout zoomFrameLayout = webActivity.viewportFrame;
                    if (zoomFrameLayout != null) {
                        // Clears the frame's scaling flag and last focus point before layout is
                        // redone.
                        zoomFrameLayout.scaling = false;
                        zoomFrameLayout.lastFocusX = 0.0f;
                        zoomFrameLayout.lastFocusY = 0.0f;
                        WebView webView = webActivity.webView;
                        if (webView == null) {
                            ZoneGazeUtils.throwLateinit("webView");
                            throw null;
                        }
                        webView.requestLayout();
                        ZoomFrameLayout zoomFrameLayout2 = webActivity.viewportFrame;
                        if (zoomFrameLayout2 == null) {
                            ZoneGazeUtils.throwLateinit("viewportFrame");
                            throw null;
                        }
                        zoomFrameLayout2.requestLayout();
                        ZoomFrameLayout zoomFrameLayout3 = webActivity.viewportFrame;
                        if (zoomFrameLayout3 == null) {
                            ZoneGazeUtils.throwLateinit("viewportFrame");
                            throw null;
                        }
                        // The posted DeferredScroll runs later on the frame's thread and skips its
                        // layout request if the activity has since been destroyed or is finishing.
                        zoomFrameLayout3.post(new DeferredScroll(webActivity, 1));
                    }
                }
                WebView webView2 = webActivity.webView;
                if (webView2 != null) {
                    // The script sets a window flag so its listeners are added at most once per
                    // page; it checks 120 and 360 ms after a focusin and at once on visual
                    // viewport resize or scroll, then centres the focused editable element and
                    // fires a resize event. The null callback discards the script's own result.
                    webView2.evaluateJavascript("(function() {\n\tif (window.__zoneGazeFocusedInputViewportHandlerInstalled) return;\n\twindow.__zoneGazeFocusedInputViewportHandlerInstalled = true;\n\n\tfunction isEditable(element) {\n\t\tif (!element) return false;\n\t\tvar tagName = element.tagName ? element.tagName.toLowerCase() : '';\n\t\treturn tagName === 'input' ||\n\t\t\ttagName === 'textarea' ||\n\t\t\telement.isContentEditable ||\n\t\t\telement.getAttribute('role') === 'textbox';\n\t}\n\n\tfunction focusedEditable() {\n\t\tvar active = document.activeElement;\n\t\tif (!active) return null;\n\t\tif (isEditable(active)) return active;\n\t\tif (active.closest) {\n\t\t\treturn active.closest('input, textarea, [contenteditable=\"true\"], [role=\"textbox\"], .monaco-editor textarea');\n\t\t}\n\t\treturn null;\n\t}\n\n\tfunction keepFocusedInputVisible() {\n\t\tvar target = focusedEditable();\n\t\tif (!target || !target.scrollIntoView) return;\n\t\twindow.requestAnimationFrame(function() {\n\t\t\ttarget.scrollIntoView({ block: 'center', inline: 'nearest', behavior: 'smooth' });\n\t\t\twindow.dispatchEvent(new Event('resize'));\n\t\t});\n\t}\n\n\tdocument.addEventListener('focusin', function() {\n\t\tsetTimeout(keepFocusedInputVisible, 120);\n\t\tsetTimeout(keepFocusedInputVisible, 360);\n\t}, true);\n\n\tif (window.visualViewport) {\n\t\twindow.visualViewport.addEventListener('resize', keepFocusedInputVisible);\n\t\twindow.visualViewport.addEventListener('scroll', keepFocusedInputVisible);\n\t}\n})();", null);
                }
                // Runs even when the web view is null and the script was not injected.
                callback.call();
                return;
            default:
                WebCacheCleaner webCacheCleaner = (WebCacheCleaner) target;
                ViewportAction viewportAction = (ViewportAction) callback;
                // A detached web view is neither reloaded nor given the action.
                if (webCacheCleaner.webView.getParent() != null) {
                    viewportAction.call();
                    webCacheCleaner.webView.reload();
                    return;
                }
                return;
        }
    }
}
