/*
 * Feeds a sticky-header word list from a cursor, grouping rows under one header per first
 * character and supporting fast scrolling by letter. getView, getHeaderView, getItem, getItemId
 * and getHeaderId each move the one shared cursor to the requested row before reading it. An
 * AlphabetIndexer over the word column answers the section lookups. reAddCursor swaps a new cursor
 * into both the list and the indexer. A stored preference chooses whether headers show the letter
 * or its phonetic-alphabet word.
 */
package com.lanlano.aviationdictionary.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanlano.aviationdictionary.R;
import com.lanlano.aviationdictionary.utils.AppConstants;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class WordsAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
	private final LayoutInflater inflater;
	private final Context context;
	private Cursor cursor;
	private final  AlphabetIndexer alphabetIndexer;
	private SharedPreferences prefs;
	
	public WordsAdapter(Cursor c, Context context) {
		super();
		inflater = LayoutInflater.from(context);
		this.cursor = c;
		this.context = context;
		// A leading space plus A to Z gives 27 sections. AlphabetIndexer expects the rows to be
		// sorted by word.
		String alphabet = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		alphabetIndexer = new AlphabetIndexer(c, c.getColumnIndex("word"), alphabet);
		alphabetIndexer.setCursor(c);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	@Override
	public int getCount() {
		return cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Returns the cursor's position after the move, boxed as an Integer. For an out-of-range
		// position the cursor stops before the first row or after the last, giving -1 or the
		// count.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (null == convertView) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.word_list_row, parent, false);
			holder.text = view.findViewById(R.id.text1);
			holder.bookmarked = view.findViewById(R.id.bookmarkedIcon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		
		cursor.moveToPosition(position);
		holder.text.setText(cursor.getString(cursor.getColumnIndex("word")));

		// Reads the row selected above, and a bookmark value of 1 shows the star icon.
		if (isBookmarked())
			holder.bookmarked.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_thin));
		else
			holder.bookmarked.setImageDrawable(null);

		return  view;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		View view;
		if (null == convertView) {
			holder = new HeaderViewHolder();
			view = inflater.inflate(R.layout.word_list_row_section, parent, false);
			holder.text = view.findViewById(R.id.text);
			view.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
			view = convertView;
		}

		cursor.moveToPosition(position);
		// Takes the first character of the word, so every word must be non-empty.
		String headerString = String.valueOf(cursor.getString(cursor.getColumnIndex("word")).subSequence(0, 1).charAt(0));
		// The value 0, which is also the default when unset, shows the phonetic word: a "B" header
		// reads "Bravo". Any other value shows the bare letter.
		int letterType = prefs.getInt(AppConstants.PREFS_SECTION_HEADER_TEXT_TYPE, 0);
		holder.text.setText(letterType == 0 ? convertToPhonetic(headerString) : headerString);

		return view;	
	}

	/**
	 * The header id is the char code of the first character, so rows with the same first character
	 * share a header. "Altitude" and "Approach" both give 65, while "altitude" gives 97 and gets
	 * its own header.
	 */
	@Override
	public long getHeaderId(int position) {
        cursor.moveToFirst();
        cursor.moveToPosition(position);
        return cursor.getString(cursor.getColumnIndex("word")).subSequence(0, 1).charAt(0);
	}

	@Override
	public Object[] getSections() {
		return alphabetIndexer.getSections();
	}

	@Override
	public int getPositionForSection(int section) {
		return alphabetIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return alphabetIndexer.getSectionForPosition(position);
	}
	
	class ViewHolder {
		TextView text;
		ImageView bookmarked;
	}
	
	class HeaderViewHolder {
		TextView text;
	}

	/**
	 * Reads whichever row the cursor is on, so the cursor must be positioned first.
	 */
	private boolean isBookmarked()  {
		return cursor.getInt(cursor.getColumnIndex("bookmark")) == 1; // 1 -> bookmarked, 0 -> not bookmarked
	}

	/**
	 * The previous cursor is not closed here, and the indexer is rebound before the list is told
	 * to refresh.
	 */
	public void reAddCursor(Cursor cursor) {
		this.cursor = cursor;
		alphabetIndexer.setCursor(cursor);
		notifyDataSetChanged();
	}

	public Cursor getCursor() {
		return cursor;
	}

	/**
	 * Only uppercase A to Z are mapped. Any other header character, such as a digit or lowercase
	 * letter, returns null, and the header then shows empty text.
	 */
	private String convertToPhonetic(String letter) {
		switch(letter) {
		case "A":
			return "Alpha";
		case "B":
			return "Bravo";
		case "C":
			return "Charlie";
		case "D":
			return "Delta";
		case "E":
			return "Echo";
		case "F":
			return "Foxtrot";
		case "G":
			return "Golf";
		case "H":
			return "Hotel";
		case "I":
			return "India";
		case "J":
			return "Juliet";
		case "K":
			return "Kilo";
		case "L":
			return "Lima";
		case "M":
			return "Mike";
		case "N":
			return "November";
		case "O":
			return "Oscar";
		case "P":
			return "Papa";
		case "Q":
			return "Quebec";
		case "R":
			return "Romeo";
		case "S":
			return "Sierra";
		case "T":
			return "Tango";
		case "U":
			return "Uniform";
		case "V":
			return "Victor";
		case "W":
			return "Whiskey";
		case "X":
			return "X-Ray";
		case "Y":
			return "Yankee";
		case "Z":
			return "Zulu";
		default:
			return null;
		}
	}

}
