/*
 * Each tab pill gets its own listener bound to that pill view, the TabBar and the Page it selects.
 * onTabSelected is read at click time, so the callback the tab bar holds when the pill is tapped
 * is the one called.
 */
package unnamed;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * A tab pill's click: haptic feedback, then the tab bar's selection callback.
 */
public final class HapticClickListener implements View.OnClickListener {
    public final View pill;
    public final TabBar tabBar;
    public final Page tab;

    public HapticClickListener(View pill, TabBar tabBar, Page tab) {
        this.pill = pill;
        this.tabBar = tabBar;
        this.tab = tab;
    }

    @Override
    public final void onClick(View view) {
        pill.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        tabBar.onTabSelected.call(tab);
    }
}
