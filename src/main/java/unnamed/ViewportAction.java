package unnamed;

import android.webkit.WebView;

import com.pelmetix.app.WebActivity;

/**
 * kind selects the action call() performs. call(Object) handles a change of viewport preset.
 */
public final class ViewportAction implements Callback1, Callback {
   /**
    * Kinds 1 and 2 zoom out and in, 3 calls goBackOrFinish, 4 completes progress and 5 reloads the
    * WebView; any other value shows progress at 35.
    */
   public final int kind;
   public final WebActivity activity;

   @Override
   public Object call() {
      switch (kind) {
         case 1:
            {
               ZoomFrameLayout viewportFrame = activity.viewportFrame;
               if (viewportFrame == null) {
                  ZoneGazeUtils.throwLateinit("viewportFrame");
                  throw null;
               }
               // The scale is divided or multiplied by 1.2 about the frame's centre; for example,
               // scale 1.2 becomes 1.0, and a 400 by 800 frame zooms about (200, 400).
               viewportFrame.zoomTo(
                     viewportFrame.scale / 1.2f,
                     viewportFrame.getWidth() / 2f,
                     viewportFrame.getHeight() / 2f
               );
               return ViewHelper.UNIT;
            }
         case 2:
            {
               ZoomFrameLayout viewportFrame = activity.viewportFrame;
               if (viewportFrame == null) {
                  ZoneGazeUtils.throwLateinit("viewportFrame");
                  throw null;
               }
               viewportFrame.zoomTo(
                     viewportFrame.scale * 1.2f,
                     viewportFrame.getWidth() / 2f,
                     viewportFrame.getHeight() / 2f
               );
               return ViewHelper.UNIT;
            }
         case 3:
            {
               int defaultState = WebActivity.NONE;
               activity.goBackOrFinish();
               return ViewHelper.UNIT;
            }
         case 4:
            {
               int defaultState = WebActivity.NONE;
               activity.completeProgress();
               return ViewHelper.UNIT;
            }
         case 5:
            // Kind 5 does nothing once the activity is destroyed or finishing, so no reload is
            // attempted on an activity that is going away.
            if (activity.destroyed || activity.isFinishing()) {
               return ViewHelper.UNIT;
            } else {
               WebView webView = activity.webView;
               if (webView == null) {
                  ZoneGazeUtils.throwLateinit("webView");
                  throw null;
               } else {
                  webView.reload();
                  return ViewHelper.UNIT;
               }
            }
         default:
            {
               int defaultState = WebActivity.NONE;
               activity.showProgress(35);
               return ViewHelper.UNIT;
            }
      }
   }

   @Override
   public Object call(Object v) {
      ViewportPreset value = (ViewportPreset) v;
      int defaultState = WebActivity.NONE;
      value.getClass();
      WebActivity activity = this.activity;
      // Choosing the preset already in use returns at once and leaves zoom and pan as they are.
      if (value == activity.viewportPreset) {
         return ViewHelper.UNIT;
      } else {
         activity.viewportPreset = value;
         ZoomFrameLayout frame = activity.viewportFrame;
         if (frame == null) {
            ZoneGazeUtils.throwLateinit("viewportFrame");
            throw null;
         } else {
            // Reset zoom and pan when the preset changes.
            frame.scale = 1.0f;
            frame.panX = 0.0f;
            frame.panY = 0.0f;
            frame.scaling = false;
            frame.lastFocusX = 0.0f;
            frame.lastFocusY = 0.0f;
            frame.applyTransform();
            // Without a WebView the preset is only recorded and the frame reset. Otherwise
            // progress shows 8 and injectViewportScript receives a kind-5 ViewportAction, whose
            // call() reloads the page.
            if (activity.webView == null) {
               return ViewHelper.UNIT;
            } else {
               activity.showProgress(8);
               activity.injectViewportScript(new ViewportAction(activity, 5));
               return ViewHelper.UNIT;
            }
         }
      }
   }

   public ViewportAction(WebActivity activity, int x) {
      this.kind = x;
      this.activity = activity;
   }
}
