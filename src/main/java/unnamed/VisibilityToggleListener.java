/*
 * Flips a section through ServerViewBuilder.setExpanded and reports the result.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Folds or unfolds a port section and hands the new state to the callback, which stores it.
 */
public final class VisibilityToggleListener implements View.OnClickListener {
    public final LinearLayout section;
    public final Callback1 callback;
    public final ImageButton arrowButton;
    public final String title;

    public VisibilityToggleListener(LinearLayout section, Callback1 callback, ImageButton arrowButton, String title) {
        this.section = section;
        this.callback = callback;
        this.arrowButton = arrowButton;
        this.title = title;
    }

    @Override
    public final void onClick(View view) {
        // The new state is the opposite of what shows now: a GONE or INVISIBLE section gets
        // expanded true and a visible one gets false.
        boolean expanded = section.getVisibility() != View.VISIBLE;
        ServerViewBuilder.setExpanded(section, arrowButton, title, expanded);
        // The callback runs after setExpanded has applied the state.
        callback.call(expanded);
    }
}
