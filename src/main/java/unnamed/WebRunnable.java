/*
 * Runnable for work that must run on the UI thread: kind 0 forwards a path to a WebBridge's
 * service, and any other kind loads the URL into a WebActivity's WebView.
 */
package unnamed;

import android.webkit.WebView;

import com.pelmetix.app.WebActivity;

public final class WebRunnable implements Runnable {
    public final int kind;
    public final String url;
    public final Object target;

    public WebRunnable(Object target, String url, int kind) {
        this.kind = kind;
        this.target = target;
        this.url = url;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        String url = this.url;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((WebBridge) target).service.call(url);
                return;
            default:
                WebActivity activity = (WebActivity) target;
                // The runnable may run after the activity is torn down, so loading is skipped once
                // it is destroyed or finishing.
                if (!activity.destroyed && !activity.isFinishing()) {
                    WebView webView = activity.webView;
                    webView.loadUrl(url);
                }
                return;
        }
    }
}
