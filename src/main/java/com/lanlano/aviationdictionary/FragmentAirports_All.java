/*
 * Shows airport codes from the database in a ListView, sorted by a key kept in shared preferences
 * under "airport_codes_sort_order". A SearchView, attached to the action bar's search item when
 * that item is tapped, filters the rows as the user types. The Sort dialog stores a new key and
 * rebuilds the adapter. A context menu toggles a row's favourite flag, offers UNDO on a snackbar,
 * then re-runs the current search and pushes a fresh favourites cursor to
 * FragmentAirports_Favourites. The fields airports, adapter and sortOrder are shared by these
 * paths: fillList builds the adapter, while onResume and onQueryTextChange swap in new cursors
 * through reAddCursor.
 */
package com.lanlano.aviationdictionary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.lanlano.aviationdictionary.adapters.AirportCodesAdapter_All;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.utils.AppConstants;

public class FragmentAirports_All extends Fragment implements SearchView.OnQueryTextListener{
	
	private DictionaryDatabase database;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	
	private ListView lv;
	private TextView emptyView;
	private SearchView sv;
	private Cursor airports;
	private String sortOrder;
	
	/**
	 * Replaced by every fillList call, so anything holding an earlier reference keeps the previous
	 * adapter and its cursor.
	 */
	public static AirportCodesAdapter_All adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = View.inflate(getActivity(), R.layout.fragment_airport_codes_all, null);

		
		lv = (ListView) v.findViewById(R.id.list);
		emptyView = (TextView) v.findViewById(R.id.emptyView);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		database = new DictionaryDatabase(getActivity());
		// The key falls back to "icaz" when nothing is saved yet; the Sort dialog's Ok handler
		// writes the same preference key, so the choice survives restarts.
		sortOrder = prefs.getString("airport_codes_sort_order", "icaz");
		
		airports = database.fetchAllAirportCodes(sortOrder);
		
		// The cast means the host activity must be ActivityAirports, otherwise a
		// ClassCastException is thrown; the themed context makes the view match the action bar.
		sv = new SearchView(((ActivityAirports) getActivity())
				.getSupportActionBar().getThemedContext());

		// These ids come from the appcompat SearchView's own layout, which is why the close button
		// and text field can be restyled directly.
		ImageView closeButton = (ImageView) sv
				.findViewById(R.id.search_close_btn);

		EditText et = (EditText) sv.findViewById(R.id.search_src_text);
		// Set custom typeface and close button for the search view
		et.setTypeface(Typeface.create("sans-serif-light",
				Typeface.NORMAL));

		closeButton.setImageResource(R.drawable.ic_close_thin);

		// Creation of adapter to fill in the list view 
		fillList(airports);

		registerForContextMenu(lv);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(getActivity(), ActivityAirportsItem.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onResume() {
		
		// The search text is kept while the fragment is away, so the list is re-queried with it to
		// show changes made elsewhere, such as favourites toggled in the item screen; unlike
		// onQueryTextChange, the text is not trimmed here.
		if(!sv.getQuery().toString().isEmpty())
			airports = database.searchAirportCodes(sv.getQuery().toString(), sortOrder);
		else
			airports = database.fetchAllAirportCodes(sortOrder);
		
		adapter.reAddCursor(airports);
		
		// Preparing listview/empty view
		if(!adapter.getCursor().moveToFirst() || adapter.getCursor().getCount() == 0){
			lv.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else{
			lv.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
		
		super.onResume();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_fragment_airports_all, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if(item.getItemId() == R.id.action_search){
			// Runs on every tap of the search item, so the view, hint and listener are set again
			// each time.
			item.setActionView(sv);
			sv.setQueryHint("Search...");
			sv.setOnQueryTextListener(this);
		}
		
		else if (item.getItemId() == R.id.action_sort) {
			
			// The dialog layout holds the eight radio buttons; each button is checked to match the
			// current sortOrder key, and with an unknown key none starts checked.
			View v = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_airport_codes_all_sort_menu_dialog, null);

			// Radio button container
					final RadioButton iaaz = (RadioButton) v.findViewById(R.id.iata_code_az);
					final RadioButton iaza = (RadioButton) v.findViewById(R.id.iata_code_za);
					final RadioButton icaz = (RadioButton) v.findViewById(R.id.icao_code_az);
					final RadioButton icza = (RadioButton) v.findViewById(R.id.icao_code_za);
					final RadioButton naz = (RadioButton) v.findViewById(R.id.airport_name_az);
					final RadioButton nza = (RadioButton) v.findViewById(R.id.airport_name_za);
					final RadioButton coaz = (RadioButton) v.findViewById(R.id.country_az);
					final RadioButton coza = (RadioButton) v.findViewById(R.id.country_za);
					
					// Setting initial value
					if(sortOrder.equals("icaz"))
						icaz.setChecked(true);
					else if (sortOrder.equals("icza"))
						icza.setChecked(true);
					else if (sortOrder.equals("iaaz"))
						iaaz.setChecked(true);
					else if (sortOrder.equals("iaza"))
						iaza.setChecked(true);
					else if (sortOrder.equals("naz"))
						naz.setChecked(true);
					else if (sortOrder.equals("nza"))
						nza.setChecked(true);
					else if (sortOrder.equals("coaz"))
						coaz.setChecked(true);
					else if (sortOrder.equals("coza"))
						coza.setChecked(true);
					
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			// With setCancelable(false), back presses and outside touches do not close the dialog,
			// so only Cancel or Ok can dismiss it.
			alert.setTitle("Sort").setView(v).setCancelable(false)
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// A new editor is taken each time Ok is pressed; the field keeps only
							// the latest one.
							editor = prefs.edit();

							// Check which radio button was clicked and edit the shared prefs
							if (icaz.isChecked()) {
								// The checks run top to bottom and the first checked button wins;
								// if none is checked, sortOrder keeps its old value and nothing
								// new is written.
								editor.putString("airport_codes_sort_order", "icaz");
								sortOrder = "icaz";
							}
							else if (icza.isChecked()) {
								editor.putString("airport_codes_sort_order", "icza");
								sortOrder = "icza";
							}
							else if (iaaz.isChecked()) {
								editor.putString("airport_codes_sort_order", "iaaz");
								sortOrder = "iaaz";
							}
							else if (iaza.isChecked()) {
								editor.putString("airport_codes_sort_order", "iaza");
								sortOrder = "iaza";
							}
							else if (naz.isChecked()) {
								editor.putString("airport_codes_sort_order", "naz");
								sortOrder = "naz";
							}
							else if (nza.isChecked()) {
								editor.putString("airport_codes_sort_order", "nza");
								sortOrder = "nza";
							}
							else if (coaz.isChecked()) {
								editor.putString("airport_codes_sort_order", "coaz");
								sortOrder = "coaz";
							}
							else if (coza.isChecked()) {
								editor.putString("airport_codes_sort_order", "coza");
								sortOrder = "coza";
							}

							// commit writes synchronously, so the new key is stored before the
							// list is reloaded below; its boolean result is ignored.
							editor.commit();

							dialog.dismiss();
							
							// Fetches every code in the new order; any text in the search box is
							// not applied to this cursor.
							Cursor cursor = database.fetchAllAirportCodes(sortOrder);
							
							// A new adapter is needed because the sort order is passed into the
							// adapter's constructor. The old adapter's cursor is closed.
							Cursor old = adapter.getCursor();
							fillList(cursor);
							old.close();

						} // end of onClick
					}); // end of setPositiveButton()

			alert.create().show();
		}else if(item.getItemId() == R.id.action_remove_ads){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(AppConstants.PRO_URL));
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * moveToFirst returns false on an empty cursor, which selects the empty view; in that branch
	 * lv keeps whatever adapter it had before and is only hidden.
	 */
	private void fillList(Cursor cursor){
		// Creation of adapter to fill in the list view 
		adapter = new AirportCodesAdapter_All(getActivity(), cursor, sortOrder);
		
		// Preparing empty list/listview
		if(!adapter.getCursor().moveToFirst() || adapter.getCursor().getCount() == 0){
			lv.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else{
			lv.setAdapter(adapter);
			lv.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		long id =info.id;
		Cursor item = database.fetchAirportCode(id);
		// The menu has a single item, id 0, whose label depends on the row's current bookmark
		// flag; the cursor is closed once the flag has been read.
		if(isBookmarked(item))
			menu.add(0, 0, 0, "Remove from Favourites");
		else
			menu.add(0, 0, 0, "Add to Favourites");
		item.close();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final long id = info.id;
		
		// The flag is read again from the database rather than carried over from menu creation, so
		// the action matches the row's state at selection time.
		Cursor cursor = database.fetchAirportCode(id);
		boolean bookmarked = isBookmarked(cursor);
		cursor.close();
		
		switch (item.getItemId()) {
		case 0:
			if(bookmarked){
				if(database.deleteAirportCodeFromBookmarks(id)){
					
					// Re-running the current search refreshes this list so the row shows its new
					// state; the favourites list is rebuilt with its own sort key, which defaults
					// to "default".
					onQueryTextChange(sv.getQuery().toString());
					
					FragmentAirports_Favourites.notifyViewOnChange
					(database.fetchAllBookmarkAirportCodes(prefs.getString("airport_codes_favs_sort_order", "default")));
					
					// UNDO reverses the change in the database and refreshes both lists again; if
					// the database call reports failure, only a toast is shown.
					Snackbar snackbar = Snackbar.make(lv, "Removed from Favourites", Snackbar.LENGTH_LONG).setAction("UNDO", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(database.addAirportCodeToBookmarks(id)){
							
								onQueryTextChange(sv.getQuery().toString());
								
								FragmentAirports_Favourites.notifyViewOnChange
								(database.fetchAllBookmarkAirportCodes(prefs.getString("airport_codes_favs_sort_order", "default")));
								
								// Anchored to v, the clicked action view, instead of lv.
								Snackbar snackbar = Snackbar.make(v, "Returned to Favourites", Snackbar.LENGTH_SHORT);
								styleSnackBar(snackbar, R.color.green, R.color.white, 0);
								snackbar.show();
								
							} else
								Toast.makeText(getActivity(), "Error - Failed to return to Favourites", Toast.LENGTH_SHORT).show();
						}
					});
					styleSnackBar(snackbar, R.color.red, R.color.white, 0);
					snackbar.show();
				
					
				}else{
					Toast.makeText(getActivity(), "Error - Failed to remove from Favourites", Toast.LENGTH_SHORT).show();
				}
			}else{
				// Mirrors the removal branch: on success both lists refresh and a green snackbar
				// offers UNDO, which deletes the favourite again.
				if(database.addAirportCodeToBookmarks(id)){


					onQueryTextChange(sv.getQuery().toString());
					
					FragmentAirports_Favourites.notifyViewOnChange
					(database.fetchAllBookmarkAirportCodes(prefs.getString("airport_codes_favs_sort_order", "default")));
					
					Snackbar snackbar = Snackbar.make(lv, "Added to Favourites", Snackbar.LENGTH_LONG).setAction("UNDO", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(database.deleteAirportCodeFromBookmarks(id)){
							
								onQueryTextChange(sv.getQuery().toString());
								
								FragmentAirports_Favourites.notifyViewOnChange
								(database.fetchAllBookmarkAirportCodes(prefs.getString("airport_codes_favs_sort_order", "default")));
								
								Snackbar snackbar = Snackbar.make(v, "Removed from Favourites", Snackbar.LENGTH_SHORT);
								styleSnackBar(snackbar, R.color.red, R.color.white, 0);
								snackbar.show();
								
							} else
								Toast.makeText(getActivity(), "Error - Failed to return to Favourites", Toast.LENGTH_SHORT).show();
						}
					});
					styleSnackBar(snackbar, R.color.green, R.color.white, 0);
					snackbar.show();
					

				}else{
					Toast.makeText(getActivity(), "Error - Failed to add to Favourites", Toast.LENGTH_SHORT).show();
				}
			}
			return true;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onQueryTextChange(String query) {

		// Only a truly empty query loads all codes. For example, "  LHR " searches "LHR", while "
		// " is not empty and so searches "".
		if (!query.isEmpty()) 
			airports = database.searchAirportCodes(query.trim(), sortOrder);
		else
			airports = database.fetchAllAirportCodes(sortOrder);

		adapter.reAddCursor(airports);
		lv.setVisibility(airports.getCount() == 0 ? View.GONE : View.VISIBLE);
		emptyView.setVisibility(airports.getCount() == 0 ? View.VISIBLE : View.GONE);

		// Returning false leaves the SearchView's default behaviour in place.
		return false;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
	
	@Override
	public void onDestroyView() {
		// Pairs with setHasOptionsMenu(true) in onViewCreated, so the menu is withdrawn while the
		// fragment has no view.
		setHasOptionsMenu(false);
		super.onDestroyView();
	}

	/**
	 * Reads the current row of the cursor, so the caller must pass a cursor positioned on a row;
	 * only a value of 1 counts as bookmarked.
	 */
	private boolean isBookmarked(Cursor cursor) {
		boolean bookmarked = false;
		
			if(cursor.getInt(cursor.getColumnIndex("bookmark")) == 1)
				bookmarked = true; 
		
		return bookmarked;
	}
	
	/**
	 * A textResIdButton of 0 means no colour was given, so the action text falls back to white;
	 * all three snackbars here pass 0.
	 */
	private void styleSnackBar(Snackbar snackbar, int backgroundResId, int textResId, int textResIdButton){
		if(textResIdButton != 0)
			snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), textResIdButton));
		
		else{
			snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.white));
		}
		
		View v = snackbar.getView();
		v.setBackgroundColor(ContextCompat.getColor(getActivity(), backgroundResId));
		// snackbar_text is the Material snackbar's message view id, used here to set its font and
		// colour.
		TextView tv = (TextView) v.findViewById(R.id.snackbar_text);
		tv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		tv.setTextColor(ContextCompat.getColor(getActivity(), textResId));
	}
}
