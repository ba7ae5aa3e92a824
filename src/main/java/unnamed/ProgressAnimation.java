/*
 * One Animation whose kind picks what each frame drives on a RefreshLayout. Kind 0 raises
 * animation progress with time and 1 lowers it. Kind 2 moves the circle and fades the ring
 * progress, and any other kind passes the time to moveToProgress.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ProgressAnimation extends Animation {
   public final int kind;
   public final RefreshLayout owner;

   @Override
   public final void applyTransformation(float interpolatedTime, Transformation t) {
      switch (kind) {
         case 0:
            owner.setAnimationProgress(interpolatedTime);
            break;
         case 1:
            owner.setAnimationProgress(1.0F - interpolatedTime);
            break;
         case 2:
            int targetTop = owner.startOffset + (int)((float)(owner.maxOffset - Math.abs(owner.offsetHeight) - owner.startOffset) * interpolatedTime);
            owner.setTargetOffsetTopAndBottom(targetTop - owner.circleView.getTop());
            SpinnerDrawable overlay = owner.spinnerDrawable;
            float progress = 1.0F - interpolatedTime;
            RingState state = overlay.state;
            if (progress != state.progress) {
               state.progress = progress;
            }

            overlay.invalidateSelf();
            break;
         default:
            owner.moveToProgress(interpolatedTime);
      }
   }

   public ProgressAnimation(RefreshLayout overlayOwner, int x) {
      super();
      this.kind = x;
      owner = overlayOwner;
   }
}
