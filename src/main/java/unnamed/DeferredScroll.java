/*
 * Runnable that performs one deferred UI step on its target, chosen by kind: 0 hides a
 * WebActivity's viewport progress bar and resets its progress to zero, 1 requests a new layout of
 * a WebActivity's web view, and any other value scrolls a DashboardView's scroll view to the top.
 * The target must match the kind, since each case casts it to the class it needs. Kinds 0 and 1 do
 * nothing once the activity is marked destroyed, and kind 1 also skips a finishing activity.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.pelmetix.app.WebActivity;

public final class DeferredScroll implements Runnable {
    /**
     * Selects the branch in run; ScriptResultCallback posts kind 1.
     */
    public final int kind;
    public final KeyEvent.Callback target;

    public DeferredScroll(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                WebActivity webActivity = (WebActivity) target;
                if (!webActivity.destroyed) {
                    View progressView = webActivity.viewportProgressBar;
                    if (progressView != null) {
                        // INVISIBLE keeps the bar's layout space while hiding it.
                        progressView.setVisibility(View.INVISIBLE);
                        ProgressBar progressBar = webActivity.viewportProgressBar;
                        if (progressBar != null) {
                            progressBar.setProgress(0);
                            return;
                        } else {
                            ZoneGazeUtils.throwLateinit("viewportProgressBar");
                            throw null;
                        }
                    }
                    return;
                }
                return;
            case 1:
                WebActivity webActivity2 = (WebActivity) target;
                if (webActivity2.destroyed || webActivity2.isFinishing()) {
                    return;
                }
                View webView = webActivity2.webView;
                if (webView != null) {
                    webView.requestLayout();
                    return;
                }
                return;
            default:
                DashboardView dashboardView = (DashboardView) target;
                dashboardView.scrollView.scrollTo(0, 0);
                return;
        }
    }
}
