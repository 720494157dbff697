/*
 * Binds a cursor of abbreviation rows to list rows, one row per cursor record, showing the
 * abbreviation text and a star when the row's bookmark column is 1. getView moves the shared
 * cursor to the requested position before reading it, so every read in it, including isBookmarked,
 * depends on that move. An AlphabetIndexer over the abbreviation column answers the fast-scroll
 * section queries. reAddCursor swaps in a new cursor for both the list and the indexer.
 */
package com.lanlano.aviationdictionary.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanlano.aviationdictionary.R;

/**
 * Custom Adapter to show and interact with list of abbreviations
 * 
 * 
 */

public class AbbreviationsAdapter extends BaseAdapter implements
		SectionIndexer {
	private Cursor cursor;
	private final LayoutInflater inflater;
	private final Context context;

	private final AlphabetIndexer mAlphabetIndexer;

	public AbbreviationsAdapter(Cursor cursor, Context context) {
		inflater = LayoutInflater.from(context);
		this.cursor = cursor;
		this.context = context;

		// The section alphabet starts with a space, so section 0 holds values that sort before A;
		// the indexer assumes the cursor is sorted by the abbreviation column.
		mAlphabetIndexer = new AlphabetIndexer(cursor,
				cursor.getColumnIndex("abbreviation"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		mAlphabetIndexer.setCursor(cursor);
	}

	@Override
	public int getCount() {
		return cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index as an Integer rather than row data, and leaves the cursor on that
		// row.
		cursor.moveToFirst();
		cursor.moveToPosition(position);
		return cursor.getPosition();
	}

	@Override
	public long getItemId(int position) {
		cursor.moveToFirst();
		cursor.moveToPosition(position);
		return cursor.getLong(cursor.getColumnIndex("_id"));
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup viewGroup) {

		ViewHolder holder;

		// General ListView optimization code.
		if (contentView == null) {

			holder = new ViewHolder();
			contentView = inflater.inflate(R.layout.word_list_row,
					viewGroup, false);
			holder.text = contentView.findViewById(R.id.text1);
			holder.bookmarked = contentView.findViewById(R.id.bookmarkedIcon);
			contentView.setTag(holder);
		}

		else {
			holder = (ViewHolder) contentView.getTag();
		}

		cursor.moveToPosition(position);

		holder.text.setText(cursor.getString(cursor
				.getColumnIndex("abbreviation")));

		if (isBookmarked()) {
			holder.bookmarked.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_star_thin));
		}
		else {
			holder.bookmarked.setImageDrawable(null);
		}
		return contentView;
	}

	class ViewHolder {
		TextView text;
		ImageView bookmarked;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return mAlphabetIndexer.getPositionForSection(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		return mAlphabetIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return mAlphabetIndexer.getSections();
	}

	/**
	 * Reads the cursor's current row, so it only gives the right answer after getView has moved
	 * the cursor to the row being drawn.
	 */
	private boolean isBookmarked() {
		return cursor.getInt(cursor.getColumnIndex("bookmark")) == 1;
	}

	public void reAddCursor(final Cursor cursor) {
		this.cursor = cursor;
		this.notifyDataSetChanged();
		mAlphabetIndexer.setCursor(cursor);
	}

	public Cursor getCursor() {
		return cursor;
	}

}
