/*
 * Frame layout that gives its first child pinch zoom and two-finger pan by setting the child's
 * scale and translation with the pivot at its top-left corner. Touches with two or more pointers
 * are taken from the child and fed to a ScaleGestureDetector, while onTouchEvent follows the
 * pointers' centroid to pan. zoomTo keeps scale between 1 and 4, and clampPan keeps the scaled
 * child covering the frame, so scale, pan and size changes pass through clampPan before
 * applyTransform.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.pelmetix.app.WebActivity;

public final class ZoomFrameLayout extends FrameLayout {
   public float scale;
   public float panX;
   public float panY;
   public final ScaleGestureDetector scaleDetector;
   public float lastFocusX;
   public float lastFocusY;
   public boolean scaling;

   public ZoomFrameLayout(WebActivity activity) {
      super(activity);
      this.scaleDetector = new ScaleGestureDetector(activity, new ScaleListener(this));
      this.scale = 1.0F;
      this.setClipChildren(true);
      this.setClipToPadding(true);
   }

   public static float centroidX(MotionEvent event) {
      int pointerCount = event.getPointerCount();
      float sum = 0.0F;
      for (int i = 0; i < pointerCount; i++) {
         sum += event.getX(i);
      }
      // Averages the x of every pointer; the max with 1 prevents a division by zero.
      return sum / Math.max(event.getPointerCount(), 1);
   }

   public static float centroidY(MotionEvent event) {
      int pointerCount = event.getPointerCount();
      float sum = 0.0F;
      for (int i = 0; i < pointerCount; i++) {
         sum += event.getY(i);
      }
      return sum / Math.max(event.getPointerCount(), 1);
   }

   public final void applyTransform() {
      View child = this.getChildAt(0);
      if (child != null) {
         child.setPivotX(0.0F);
         child.setPivotY(0.0F);
         child.setScaleX(this.scale);
         child.setScaleY(this.scale);
         child.setTranslationX(this.panX);
         child.setTranslationY(this.panY);
      }
   }

   public final void clampPan() {
      View child = this.getChildAt(0);
      if (child != null) {
         float scaledWidth = (float) child.getWidth() * this.scale;
         float scaledHeight = (float) child.getHeight() * this.scale;
         float zero = 0.0F;
         // panX may range from frame width minus scaled width up to 0: a 1000 px child at scale 2
         // in a 1000 px frame keeps panX within -1000 to 0, so the child's right edge never moves
         // inside the frame.
         this.panX = ZoneGazeUtils.coerceInFloat(this.panX, Math.min(0.0F, (float) this.getWidth() - scaledWidth), 0.0F);
         this.panY = ZoneGazeUtils.coerceInFloat(this.panY, Math.min(zero, (float) this.getHeight() - scaledHeight), zero);
         if (scaledWidth <= (float) this.getWidth()) {
            this.panX = 0.0F;
         }

         if (scaledHeight <= (float) this.getHeight()) {
            this.panY = 0.0F;
         }
      }
   }

   @Override
   public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      // A resize changes the allowed pan range, so the pan is clamped again and reapplied.
      this.clampPan();
      this.applyTransform();
   }

   @Override
   public final boolean onInterceptTouchEvent(MotionEvent event) {
      event.getClass();
      // Events with two or more pointers are taken from the child so a pinch reaches this view's
      // onTouchEvent; single touches pass through.
      return event.getPointerCount() >= 2 || super.onInterceptTouchEvent(event);
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      event.getClass();
      // Multi-touch events, or the rest of a pinch still marked scaling, go to the detector; other
      // single-pointer events get the default handling.
      if (event.getPointerCount() >= 2 || this.scaling) {
         this.scaleDetector.onTouchEvent(event);
         switch (event.getActionMasked()) {
         case MotionEvent.ACTION_UP:
            break;
         case MotionEvent.ACTION_MOVE:
            if (event.getPointerCount() >= 2) {
               float focusX = centroidX(event);
               float focusY = centroidY(event);
               // The first move of a pinch only records the focus so panning starts without a
               // jump; later moves pan by the focus shift, and only above scale 1, since at 1 the
               // pan range is just zero.
               if (!this.scaling) {
                  this.lastFocusX = focusX;
                  this.lastFocusY = focusY;
                  this.scaling = true;
               } else {
                  if (this.scale > 1.0F) {
                     this.panX += focusX - this.lastFocusX;
                     this.panY += focusY - this.lastFocusY;
                     this.clampPan();
                     this.applyTransform();
                  }

                  this.lastFocusX = focusX;
                  this.lastFocusY = focusY;
               }

               return true;
            }

            return true;
         case MotionEvent.ACTION_CANCEL:
            break;
         case MotionEvent.ACTION_POINTER_DOWN:
            this.lastFocusX = centroidX(event);
            this.lastFocusY = centroidY(event);
            this.scaling = true;
            return true;
         case MotionEvent.ACTION_POINTER_UP:
            // Lifting down to one remaining pointer ends the pinch; with more left, the focus is
            // reset to the remaining pointers, leaving out the one being lifted.
            if (event.getPointerCount() <= 2) {
               this.scaling = false;
            } else {
               int lifted = event.getActionIndex();
               int remaining = event.getPointerCount() - 1;
               // Removes the lifted pointer from the average: pointers at x 0, 30 and 60 with the
               // last lifted give (30 * 3 - 60) / 2 = 15, the middle of the two left.
               this.lastFocusX = (centroidX(event) * (remaining + 1) - event.getX(lifted)) / remaining;
               this.lastFocusY = (centroidY(event) * (remaining + 1) - event.getY(lifted)) / remaining;
               this.scaling = true;
            }

            return true;
         default:
            return true;
         }

         // Up and cancel end the pinch.
         this.scaling = false;
         return true;
      } else {
         return super.onTouchEvent(event);
      }
   }

   public final void zoomTo(float targetScale, float focusX, float focusY) {
      float oldScale = this.scale;
      targetScale = ZoneGazeUtils.coerceInFloat(targetScale, 1.0F, 4.0F);
      if (targetScale != oldScale) {
         this.scale = targetScale;
         // Returning to scale 1 resets the pan outright.
         if (targetScale == 1.0F) {
            this.panX = 0.0F;
            this.panY = 0.0F;
         } else {
            float ratio = targetScale / oldScale;
            // Keeps the content under the focus in place: with pan 0, focus 100 and a zoom from 1
            // to 2, panX becomes 100 - 100 * 2 = -100, and the content point that showed at 100
            // still shows at -100 + 100 * 2 = 100.
            this.panX = focusX - (focusX - this.panX) * ratio;
            this.panY = focusY - (focusY - this.panY) * ratio;
            this.clampPan();
         }

         this.applyTransform();
      }
   }
}
