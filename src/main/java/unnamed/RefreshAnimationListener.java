/*
 * Handles the end of RefreshLayout animations, chosen by kind. Kind 0 ends the move into place:
 * while refreshing it shows and starts the spinner, may tell the dashboard's MainActivity to
 * refresh, and records the circle's top; otherwise it resets the layout. Any other kind starts a
 * 150 ms shrink animation. Start and repeat events do nothing.
 */
package unnamed;

import android.view.animation.Animation;

import com.pelmetix.app.MainActivity;

public final class RefreshAnimationListener implements Animation.AnimationListener {
   public final int kind;
   public final RefreshLayout owner;

   private final void onEndAnimation(Animation animation) {
   }

   private final void onRepeatAnimation(Animation animation) {
   }

   private final void onStartAnimation(Animation animation) {
   }

   @Override
   public final void onAnimationEnd(Animation animation) {
      switch (kind) {
         case 0:
            if (owner.refreshing) {
               owner.spinnerDrawable.setAlpha(255);
               owner.spinnerDrawable.start();
               // The host is only notified when notifyOnEnd is set and a listener exists.
               if (owner.notifyOnEnd) {
                  RefreshListener listener = owner.listener;
                  if (listener != null) {
                     // The listener is cast to DashboardCallbacks, so any other RefreshListener
                     // type would throw ClassCastException here.
                     MainActivity controller = ((DashboardCallbacks) listener).dashboard.host;
                     controller.retryPending = false;
                     controller.setStatusAndRefresh("Refreshing...");
                  }
               }
               // Keeps currentOffset in step with where the circle actually stopped.
               owner.currentOffset = owner.circleView.getTop();
            } else {
               owner.reset();
            }
            break;
         default:
            // ProgressAnimation kind 1 runs animation progress from 1 down to 0 over the 150 ms.
            ProgressAnimation shrinkAnimation = new ProgressAnimation(owner, 1);
            owner.shrinkAnimation = shrinkAnimation;
            shrinkAnimation.setDuration(150L);
            owner.circleView.animationListener = null;
            owner.circleView.clearAnimation();
            owner.circleView.startAnimation(owner.shrinkAnimation);
            break;
      }
   }

   private final void onUnusedAnimation(Animation animation) {
   }

   @Override
   public final void onAnimationRepeat(Animation animation) {
   }

   @Override
   public final void onAnimationStart(Animation a) {
      switch (kind) {
         case 0:
            break;
         default:
            break;
      }
   }

   public RefreshAnimationListener(RefreshLayout overlayOwner, int x) {
      super();
      this.kind = x;
      owner = overlayOwner;
   }
}
