package unnamed;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

/**
 * Pads the web screen by the system bar and keyboard insets and returns the insets.
 */
public final class WebInsetsListener implements View.OnApplyWindowInsetsListener {
   @Override
   public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
      // The combined types give the larger inset per side, so an open keyboard's bottom inset
      // replaces the navigation bar's.
      Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.ime());
      v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
      // The insets are returned unconsumed, so children still receive them.
      return insets;
   }
}
