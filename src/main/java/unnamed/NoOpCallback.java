package unnamed;

/**
 * Both kinds return UNIT and do nothing. StatusPanel uses it for its initial button.
 */
public final class NoOpCallback implements Callback {
   public final int kind;

   @Override
   public final Object call() {
      // Both branches return UNIT, so the kind changes nothing the caller sees.
      switch (kind) {
         case 0:
            return ViewHelper.UNIT;
         default:
            return ViewHelper.UNIT;
      }
   }

   public NoOpCallback(int x) {
      this.kind = x;
   }
}
