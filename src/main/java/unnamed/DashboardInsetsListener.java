/*
 * Reads the top and bottom system bar insets on each insets pass and hands them to the dashboard
 * view's applyInsets. The insets object itself is returned unchanged.
 */
package unnamed;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public final class DashboardInsetsListener implements View.OnApplyWindowInsetsListener {
   public final DashboardView host;

   public DashboardInsetsListener(DashboardView host) {
      this.host = host;
   }

   @Override
   public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
      // These getClass calls act as null checks, throwing NullPointerException for a null view or
      // insets.
      v.getClass();
      insets.getClass();
      Pair bars;
      // From API 30 the typed getInsets call is used; older releases fall back to the per-edge
      // getters for the same top and bottom edges.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
         Insets systemBars = insets.getInsets(WindowInsets.Type.systemBars());
         systemBars.getClass();
         Integer top = systemBars.top;
         Integer bottom = systemBars.bottom;
         bars = new Pair(top, bottom);
      } else {
         Integer top = insets.getSystemWindowInsetTop();
         Integer bottom = insets.getSystemWindowInsetBottom();
         bars = new Pair(top, bottom);
      }

      int topInset = ((Number) bars.first).intValue();
      int bottomInset = ((Number) bars.second).intValue();
      this.host.applyInsets(topInset, bottomInset);
      return insets;
   }
}
