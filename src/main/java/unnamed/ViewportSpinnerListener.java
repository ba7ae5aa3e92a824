/*
 * Turns a spinner position into a ViewportPreset and passes it on.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

/**
 * Hands the selected screen size to the callback.
 */
public final class ViewportSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final Callback1 callback;

    public ViewportSpinnerListener(Callback1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // The position indexes values(), so the spinner's items must be in enum order: 0 is DEVICE
        // and 3 is DESKTOP.
        callback.call(ViewportPreset.values()[position]);
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
