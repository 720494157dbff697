/*
 * Binds a cursor of favourite airport rows to list rows that show the code pair, the name and a
 * composed location line, with no bookmark star, flag or section index. getView moves the shared
 * cursor to the requested row before reading its columns. reAddCursor swaps in a new cursor and
 * asks the list to redraw.
 */
package com.lanlano.aviationdictionary.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlano.aviationdictionary.R;

/**
 * Custom Adapter to show and interact with list of airports/cities
 * 
 * 
 */

public class AirportCodesAdapter_Favourites extends BaseAdapter {
	private final LayoutInflater inflater;

	private Cursor cursor;
	/**
	 * Only icaz and icza put the ICAO code first; any other key shows the IATA code first.
	 */
	private final String sortOrder;

	public AirportCodesAdapter_Favourites(Context context, Cursor cursor,
			String sortOrder) {
		inflater = LayoutInflater.from(context);
		this.cursor = cursor;

		this.sortOrder = sortOrder;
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
	public View getView(final int position, View contentView,
			ViewGroup viewGroup) {

		ViewHolder holder;

		// General ListView optimization code.
		if (contentView == null) {

			holder = new ViewHolder();
			contentView = inflater.inflate(
					R.layout.fragment_airport_codes_favourites_list_item, viewGroup, false);

			holder.code = (TextView) contentView.findViewById(R.id.code);
			holder.name = (TextView) contentView.findViewById(R.id.name);
			holder.location = (TextView) contentView.findViewById(R.id.location);
			contentView.setTag(holder);
		}

		else {
			holder = (ViewHolder) contentView.getTag();
		}
		cursor.moveToPosition(position);

		String codeIata = cursor.getString(cursor
				.getColumnIndex("iata"));
		String codeICAO = cursor.getString(cursor
				.getColumnIndex("icao"));
		String name = cursor.getString(cursor
				.getColumnIndex("name"));
		String city = cursor.getString(cursor
				.getColumnIndex("city"));
		String region = cursor.getString(cursor
				.getColumnIndex("region"));
		String country = cursor.getString(cursor
				.getColumnIndex("country"));

		if (sortOrder.equals("icaz") || sortOrder.equals("icza")) {
			holder.code.setText(codeICAO + " / " + codeIata);
		} else {
			holder.code.setText(codeIata + " / " + codeICAO);
		}

		// Empty or missing names show as "-".
		holder.name.setText(name == null || name.isEmpty() ? "-" : name);

		// Present parts are joined with commas in the order city, region, country; e.g. an empty
		// city with region R and country C gives "R, C". If the country is empty the line falls
		// back to the city/region part, and it is null when every part is empty.
		if (city == null || city.isEmpty())
			city = null;
		if (region == null || region.isEmpty())
			region = city;
		else {
			if (city != null)
				region = city + ", " + region;
		}
		if (country == null || country.isEmpty())
			country = region;
		else {
			if (region != null)
				country = region + ", " + country;
		}

		holder.location.setText(country);

		return contentView;
	}

	class ViewHolder {
		TextView code, name, location;
	}
	

	public void reAddCursor(final Cursor cursor) {
		this.cursor = cursor;
		this.notifyDataSetChanged();
	}

	public Cursor getCursor() {
		return cursor;
	}


}
