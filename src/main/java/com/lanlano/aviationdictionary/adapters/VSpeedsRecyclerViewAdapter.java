/*
 * Lists V-speed designators and their descriptions from a cursor under a single fixed header row.
 * Position 0 is the header, and each later position p binds cursor row p - 1. Both columns are
 * parsed as HTML, so markup in the stored text is rendered rather than shown literally.
 */
package com.lanlano.aviationdictionary.adapters;

import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlano.aviationdictionary.R;

public class VSpeedsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static int TYPE_ITEM = 1;
    private final static int TYPE_HEADER = 0;

    private final Cursor cursor;

    public VSpeedsRecyclerViewAdapter(Cursor cursor) {
        super();
        this.cursor = cursor;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_vspeeds_list_header, parent, false);
            return new HeaderViewHolder(view);
        }
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_vspeeds_list_item, parent, false);
            return new ViewHolder(view);
        }
        // Not reached in practice, because getItemViewType only returns the two types handled
        // above.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            // This shifts past the header: with 8 rows the count is 9, and position 8 shows row 7.
            cursor.moveToPosition(position - 1);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.designator.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("designator"))));
            viewHolder.description.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("description"))));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // The extra item is the header, so an empty cursor still shows one row.
        return cursor.getCount() + 1;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View view) {
            super(view);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView designator;
        final TextView description;

        ViewHolder(View view) {
            super(view);
            designator = view.findViewById(R.id.designator);
            description = view.findViewById(R.id.description);
        }
    }

}
