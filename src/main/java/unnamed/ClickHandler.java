/*
 * Click listener that dispatches on kind: kind 0 passes Page.PORTS to the Callback1 held in a
 * ServerViewBuilder's state field, and any other kind forwards the click to a wrapped ImageButton.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;

public final class ClickHandler implements View.OnClickListener {
   public final int kind;
   public final Object target;

   public ClickHandler(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onClick(View view) {
      switch (this.kind) {
      case 0:
         ((Callback1) ((ServerViewBuilder) this.target).state).call(Page.PORTS);
         return;
      default:
         ((ImageButton) this.target).performClick();
         return;
      }
   }
}
