/*
 * Adapts a list of LocationFilter objects for a spinner. The closed spinner row inflates the given
 * layout and shows each filter's getValue() text. Drop-down rows are left to ArrayAdapter, and
 * item lookups come back typed as LocationFilter, or null when the position is past the end.
 */
package com.quadaren.hotmale.filter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quadaren.hotmale.model.LocationFilter;

import java.util.ArrayList;

public class LocationFilterAdapter extends ArrayAdapter {

    private Context context;
    private int layoutResource;
    private ArrayList<LocationFilter> locationFilters;

    public LocationFilterAdapter(Context context, int spinnerItemRes,
                                 int textViewResId, ArrayList<LocationFilter> list) {
        super(context, spinnerItemRes, textViewResId, list);
        this.context = context;
        this.layoutResource = spinnerItemRes;
        this.locationFilters = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResource, parent, false);
        }

        if (locationFilters != null && position < locationFilters.size()) {
            String name = locationFilters.get(position).getValue();
            // A null value leaves the row's text as it was, which on a recycled view can be
            // another position's text.
            if (name != null) {
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(name);
            }
        }

        return convertView;
    }

    /**
     * ArrayAdapter fills drop-down rows from getItem(position), so these show the LocationFilter's
     * toString() rather than getValue().
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
    }


    @Override
    public Object getItem(int position) {
        // Routed through getLocationFilter, so ArrayAdapter's own lookups also return null past
        // the end of the list instead of throwing.
        return getLocationFilter(position);
    }

    public LocationFilter getLocationFilter(int position) {
        // Calls super.getItem, not this.getItem, which avoids endless recursion through the
        // override above.
        return (locationFilters != null && position < locationFilters.size()) ? (LocationFilter) super.getItem(position) : null;
    }
}
