/*
 * Bridges WebView load progress and file-chooser requests to the owning WebActivity. Progress goes
 * to the activity's bar, and a file chooser's callback is parked in the activity's
 * fileChooserCallback field while an external picker runs.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.pelmetix.app.WebActivity;

public final class ChromeClient extends WebChromeClient {
   public final WebActivity activity;

   @Override
   public final void onProgressChanged(WebView view, int newProgress) {
      view.getClass();
      WebActivity activity = this.activity;
      if (newProgress < 100) {
         // Early progress gets a floor so the bar always shows some fill: 3 becomes 8, while 50
         // passes through unchanged.
         if (newProgress < 8) {
            newProgress = 8;
         }
         int defaultState = WebActivity.NONE;
         activity.showProgress(newProgress);
      } else {
         // At 100 the bar is set directly rather than through showProgress, and nothing happens if
         // there is no viewportProgressBar.
         ProgressBar pb = activity.viewportProgressBar;
         if (pb != null) {
            pb.setProgress(100);
         }
      }
   }

   @Override
   public final boolean onShowFileChooser(WebView webView,
         ValueCallback<Uri[]> filePathCallback,
         WebChromeClient.FileChooserParams fileChooserParams) {
      webView.getClass();
      filePathCallback.getClass();
      fileChooserParams.getClass();
      WebActivity activity = this.activity;
      // Cancel any chooser that is still waiting for a result.
      ValueCallback previousCallback = activity.fileChooserCallback;
      if (previousCallback != null) {
         previousCallback.onReceiveValue(new Uri[0]);
      }
      // Only one pending callback is held at a time; it is stored before the launch so the
      // activity can answer it later.
      activity.fileChooserCallback = filePathCallback;
      try {
         Intent intent = fileChooserParams.createIntent();
         intent.addFlags(
               Intent.FLAG_GRANT_READ_URI_PERMISSION
                     | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                     | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                     | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
         );
         // Returning true tells WebView the callback will be answered later, from the result for
         // request code 4202.
         activity.startActivityForResult(intent, 4202);
         return true;
      } catch (Exception cancelled) {
         // If building or starting the intent throws, the stored callback is cleared and the page
         // gets an empty result at once; false reports that no chooser was shown.
         activity.fileChooserCallback = null;
         filePathCallback.onReceiveValue(new Uri[0]);
         return false;
      }
   }

   public ChromeClient(WebActivity activity) {
      super();
      this.activity = activity;
   }
}
