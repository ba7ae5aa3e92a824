/*
 * Routes WebView navigation events to WebActivity. A page start shows progress at 8, and a
 * finished page triggers injectViewportScript with a MultiTask built from the URL. Both
 * shouldOverrideUrlLoading overloads send the URL to WebActivity.openExternalLink, so the
 * string-based and request-based callbacks make the same decision.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmetix.app.WebActivity;

public final class PageClient extends WebViewClient {
   public final WebActivity activity;

   @Override
   public final void onPageFinished(WebView view, String url) {
      view.getClass();
      WebActivity activity = this.activity;
      MultiTask task = new MultiTask(activity, url, 7);
      int defaultState = WebActivity.NONE;
      activity.injectViewportScript(task);
   }

   @Override
   public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      view.getClass();
      int defaultState = WebActivity.NONE;
      activity.showProgress(8);
   }

   @Override
   public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      view.getClass();
      request.getClass();
      Uri url = request.getUrl();
      url.getClass();
      // A true result from openExternalLink stops the WebView from loading the URL itself.
      return WebActivity.openExternalLink(activity, url);
   }

   @Override
   public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      view.getClass();
      url.getClass();
      Uri uri = Uri.parse(url);
      uri.getClass();
      return WebActivity.openExternalLink(activity, uri);
   }

   public PageClient(WebActivity activity) {
      super();
      this.activity = activity;
   }
}
