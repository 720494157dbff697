/*
 * Shows recently viewed entries from a cursor in a ListView. Each row takes its text from the
 * "item" column and shows a star icon when the "bookmark" column equals 1. getType exposes each
 * row's "type" column to callers. reAddCursor swaps the cursor and chooses whether the list or a
 * separate empty-state layout is visible.
 */
package com.lanlano.aviationdictionary.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlano.aviationdictionary.R;

public class RecentAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private Cursor cursor;
    private final Context context;
    private final ListView lv;
    private final LinearLayout emptyView;

    public RecentAdapter(Cursor cursor, Context context, ListView lv, LinearLayout emptyView) {
        this.inflater = LayoutInflater.from(context);
        this.cursor = cursor;
        this.context = context;
        this.lv = lv;
        this.emptyView = emptyView;
    }

    class ViewHolder {
        TextView text;
        ImageView bookmarked;
    }

    public int getCount() {
        return cursor.getCount();
    }

    /**
     * Returns the row index itself, boxed, rather than row data.
     */
    public Object getItem(int position) {
        cursor.moveToFirst();
        cursor.moveToPosition(position);
        return cursor.getPosition();
    }

    public long getItemId(int position) {
        cursor.moveToFirst();
        cursor.moveToPosition(position);
        return cursor.getLong(cursor.getColumnIndex("_id"));
    }

    /**
     * Moves the shared cursor to position and reads its "type" column; the cursor stays on that
     * row afterwards.
     */
    public String getType(int position) {
        cursor.moveToPosition(position);
        return cursor.getString(cursor.getColumnIndex("type"));
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.word_list_row_with_delete_and_bookmark, parent, false);
            holder.text = convertView.findViewById(R.id.text1);
            holder.bookmarked = convertView.findViewById(R.id.bookmarkedIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        cursor.moveToPosition(position);
        holder.text.setText(cursor.getString(cursor.getColumnIndex("item")));
        // isBookmarked reads whatever row the cursor is on, so it relies on the moveToPosition
        // just above. The else branch clears a star left over from a reused row view.
        if (isBookmarked())
            holder.bookmarked.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_thin));
        else
            holder.bookmarked.setImageDrawable(null);
        return convertView;
    }

    /**
     * Swaps in a new cursor and refreshes the list. An empty cursor makes moveToFirst false, which
     * hides the list and shows emptyView. The cursor is left on its first row.
     */
    public void reAddCursor(Cursor cursor) {
        this.cursor = cursor;
        this.notifyDataSetChanged();

        if (!cursor.moveToFirst() || cursor.getCount() == 0) {
            lv.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            lv.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the value 1 counts as bookmarked; any other value in the column reads as not
     * bookmarked.
     */
    private boolean isBookmarked() {
        return cursor.getInt(cursor.getColumnIndex("bookmark")) == 1;
    }

    public Cursor getCursor() {
        return cursor;
    }
}
