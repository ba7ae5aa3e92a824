package unnamed;

public final class ScrollRunnable implements Runnable {
   public final DashboardView owner;
   public final int scrollY;

   /**
    * Holds a target vertical position for posting later.
    */
   public ScrollRunnable(DashboardView owner, int scrollY) {
      this.owner = owner;
      this.scrollY = scrollY;
   }

   @Override
   public final void run() {
      // The content comes with the first snapshot and its layout; until then there is nothing to
      // scroll.
      if (this.owner.snapshot == null || this.owner.contentLayout.isLayoutRequested()) {
         this.owner.scrollView.postDelayed(this, 100L);
         return;
      }
      this.owner.scrollView.scrollTo(0, this.scrollY);
   }
}
