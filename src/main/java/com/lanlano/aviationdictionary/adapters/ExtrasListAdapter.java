/*
 * Binds each ExtrasListItem to a row layout, setting the row's icon from the drawable id and its
 * text from the title. The item's index serves as both its position and its id.
 */
package com.lanlano.aviationdictionary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlano.aviationdictionary.R;
import com.lanlano.aviationdictionary.pojo.ExtrasListItem;

import java.util.ArrayList;

/**
 * Shows the Extras rows, icon and title, in the order of the list given. A row's position is its
 * index in that list.
 */
public class ExtrasListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * The caller's list, kept as given; the count and the rows are read from it on each call.
     */
    private final ArrayList<ExtrasListItem> items;

    public ExtrasListAdapter(Context context, ArrayList<ExtrasListItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and both its views are set again, so nothing from its previous
        // item survives.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.extras_list_item, parent, false);
        ExtrasListItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(item.getImage());
        ((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
        return view;
    }
}
