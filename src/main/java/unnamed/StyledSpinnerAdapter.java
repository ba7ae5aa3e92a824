/*
 * Adapter for a Spinner of plain labels that recolours the platform's default rows. Each call sets
 * the text colour again, on new and reused rows alike; drop-down rows also get the panel
 * background.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner labels in the theme's text colours: the closed spinner in the primary colour, the list
 * on the panel colour.
 */
public final class StyledSpinnerAdapter extends ArrayAdapter {
    public StyledSpinnerAdapter(Context context, List labels) {
        // simple_spinner_item's root is a TextView, and ArrayAdapter uses the same layout for
        // drop-down rows unless told otherwise, which the casts below rely on.
        super(context, android.R.layout.simple_spinner_item, labels);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTextColor(ThemeColors.textPrimaryColor);
        return view;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTextColor(ThemeColors.textPrimaryColor);
        // Only drop-down rows get the panel background; the closed spinner keeps its own.
        view.setBackgroundColor(ThemeColors.panelColor);
        return view;
    }
}
