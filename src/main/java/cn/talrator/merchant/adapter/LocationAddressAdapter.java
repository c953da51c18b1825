/*
 * Binds a list of Location objects to rows of item_location_address, showing each place's title
 * and address and showing the mark only on items whose selected flag is set. dataChange replaces
 * the whole list and redraws. Selection is read from each Location, so a changed flag appears only
 * after the adapter is notified.
 */
package cn.talrator.merchant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.model.Location;

import java.util.List;

/**
 * Places found around the map point: title and address, with a mark on the selected one.
 */
public class LocationAddressAdapter extends BaseAdapter {

    private List<Location> locations;
    private Context context;

    public LocationAddressAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list shown, itself (not a copy); null while a search runs.
     */
    public List<Location> getLocations() {
        return locations;
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it show at the next
     * redraw.
     */
    public void dataChange(List<Location> locations) {
        this.locations = locations;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing before
        // results arrive.
        return locations == null ? 0 : locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so every field below, the mark's visibility included, is set again and
        // a recycled row never keeps another place's values.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_location_address, null);
        }
        Location location = locations.get(position);
        ((TextView) convertView.findViewById(R.id.location_title)).setText(location.getTitle());
        ((TextView) convertView.findViewById(R.id.location_address)).setText(location.getAddress());
        // INVISIBLE rather than GONE keeps the mark's space, so the text lines up the same whether
        // a row is selected or not.
        convertView.findViewById(R.id.location_selected).setVisibility(location.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
