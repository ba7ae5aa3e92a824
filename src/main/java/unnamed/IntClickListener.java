package unnamed;

/**
 * Both kinds return UNIT and do nothing. ActionOwner uses it for its initial button.
 */
public final class IntClickListener implements Callback {
   public final int kind;

   @Override
   public final Object call() {
      switch (kind) {
         case 0:
            {
               int defaultState = ActionOwner.DEFAULT_STATE;
               return ViewHelper.UNIT;
            }
         default:
            return ViewHelper.UNIT;
      }
   }

   public IntClickListener(int x) {
      this.kind = x;
   }
}
