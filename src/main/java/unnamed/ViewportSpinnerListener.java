package unnamed;

import android.view.View;
import android.widget.AdapterView;

/**
 * Hands the selected screen size to the callback.
 */
public final class ViewportSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final ValueCallback2 callback;

    public ViewportSpinnerListener(ValueCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        callback.fill(ViewportPreset.values()[position]);
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
