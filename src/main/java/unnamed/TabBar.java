package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The dashboard's bottom tab bar; DashboardView fills it and pads it by the bottom inset.
 */
public final class TabBar extends LinearLayout {
    public final Callback1 onTabSelected;
    /**
     * Starts at 0 until an inset is stored.
     */
    public int bottomInset;

    public TabBar(Context context, Callback1 onTabSelected) {
        super(context);
        this.onTabSelected = onTabSelected;
    }

    /**
     * ViewHelper.dp with this bar's context.
     */
    public final int dp(int value) {
        return ViewHelper.dp(getContext(), value);
    }
}
