/*
 * Exposes pickDirectory to page JavaScript in a WebActivity; a trimmed, non-blank path is handed
 * to the service callback on the UI thread through a WebRunnable of kind 0.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import com.pelmetix.app.WebActivity;

public final class WebBridge {
    public final WebActivity activity;
    public final Callback1 service;

    public WebBridge(WebActivity activity, Callback1 service) {
        this.activity = activity;
        this.service = service;
    }

    @JavascriptInterface
    public final void pickDirectory(String currentPath) {
        String selectedPath = StringUtils.trimSequence(currentPath).toString();
        if (StringUtils.isBlank(selectedPath)) {
            return;
        }
        WebRunnable task = new WebRunnable(this, selectedPath, 0);
        // WebView calls interface methods off the UI thread, so the work is posted back to it.
        this.activity.runOnUiThread(task);
    }
}
