/*
 * Shows bookmarked words in a ListView, one row per cursor row, using the "word" column. The
 * adapter keeps whichever cursor it was last given. reAddCursor both swaps that cursor and chooses
 * whether the list or a separate empty-state layout is visible, so only one of them shows.
 */
package com.lanlano.aviationdictionary.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlano.aviationdictionary.R;

public class BookmarksAdapter_Word extends BaseAdapter {
    private final LayoutInflater inflater;
    private Cursor cursor;
    private final ListView lv;
    private final LinearLayout emptyView;

    public BookmarksAdapter_Word(Cursor c, Context context, ListView lv, LinearLayout emptyView) {
        this.inflater = LayoutInflater.from(context);
        this.cursor = c;
        this.lv = lv;
        this.emptyView = emptyView;
    }

    class ViewHolder {
        TextView text;
    }

    public int getCount() {
        return cursor.getCount();
    }

    /**
     * Returns the row index itself, boxed, rather than row data: after moving to position,
     * getPosition reports that same index, e.g. 3 for position 3.
     */
    public Object getItem(int position) {
        cursor.moveToFirst();
        cursor.moveToPosition(position);
        return cursor.getPosition();
    }

    /**
     * Reads the "_id" column of the row at position, so the cursor's query must select a column
     * with that name.
     */
    public long getItemId(int position) {
        cursor.moveToFirst();
        cursor.moveToPosition(position);
        return cursor.getLong(cursor.getColumnIndex("_id"));
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.word_list_row_with_remove, parent, false);
            holder.text = convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cursor is shared by every row, so it must be moved here on each bind before the text
        // is read.
        cursor.moveToPosition(position);
        holder.text.setText(cursor.getString(cursor.getColumnIndex("word")));

        return convertView;
    }

    /**
     * Swaps in a new cursor and refreshes the list. An empty cursor makes moveToFirst false, which
     * hides the list and shows emptyView; otherwise the list shows. The cursor is left on its
     * first row.
     */
    public void reAddCursor(Cursor c) {
        this.cursor = c;
        this.notifyDataSetChanged();

        if (!c.moveToFirst() || c.getCount() == 0) {
            lv.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            lv.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public Cursor getCursor() {
        return cursor;
    }
}
