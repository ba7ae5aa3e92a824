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
      this.owner.scrollView.scrollTo(0, this.scrollY);
   }
}
