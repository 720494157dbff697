package com.lanlano.aviationdictionary;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.lanlano.aviationdictionary.adapters.AbbreviationsAdapter;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.utils.AppConstants;
import com.lanlano.aviationdictionary.utils.Dictionary;

import java.lang.reflect.Field;

/**
 * Lists every abbreviation, filters the list as the search text changes, and toggles bookmarks
 * from a long-press context menu.
 */
public class FragmentAbbrev extends Fragment implements SearchView.OnQueryTextListener {

	private DictionaryDatabase database;
	private SharedPreferences prefs;

	private TextView empty;
	public static ListView lv;
	private SearchView sv;
	private Cursor abbreviations;
	private AbbreviationsAdapter adapter;
	/**
	 * Set in onCreateContextMenu and read in onContextItemSelected, so the menu action always
	 * follows the state of the row the menu was last built for.
	 */
	private boolean isBookmarked = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = View.inflate(getActivity(), R.layout.fragment_abbrev, null);

		// The host must be MainActivity; any other activity makes this cast throw
		// ClassCastException.
		ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
		if (actionBar != null)
			actionBar.setTitle("Abbreviations");
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		database = new DictionaryDatabase(getActivity());

		// set views
		lv = v.findViewById(R.id.list);
		empty = v.findViewById(R.id.empty_list);

		// define and set stylings of the search view
		sv = new SearchView(((MainActivity) getActivity())
				.getSupportActionBar().getThemedContext());
		
		ImageView closeButton = sv
				.findViewById(R.id.search_close_btn);
		
		EditText et = sv.findViewById(R.id.search_src_text);
		et.setTypeface(android.graphics.Typeface
				.create("sans-serif-light", Typeface.NORMAL));
		
		closeButton.setImageResource(R.drawable.ic_close_thin);

		// fetch all the abbreviations
		abbreviations = database.fetchAllAbbreviations();
		
		// Creates the adapter. It must run before onResume, which calls adapter.reAddCursor.
		fillList(abbreviations);
		
		// Long-press opens the bookmark menu built in onCreateContextMenu.
		registerForContextMenu(lv);
		
		// set item listener on listview: on item click,
		// open the selected abbreviation in its own activity
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent theIntent = new Intent(getActivity(),
						ActivityViewAbbrev.class);

				// lv.getCount() is the size of the list as currently filtered, so it matches
				// position when a search is active.
				theIntent.putExtra("position", position);
				theIntent.putExtra("totalListItems", lv.getCount());
				theIntent.putExtra("id", id);
				
				startActivity(theIntent);
			}
		});

		return v;
	}
	
	@Override
	public void onResume() {
		
		// Re-queries with the text still in the search box, trimmed as in onQueryTextChange, so the
		// filter survives leaving and returning, and database changes made meanwhile are shown.
		if(!sv.getQuery().toString().isEmpty())
			abbreviations = database.searchAbbrev(sv.getQuery().toString().trim());
		else
			abbreviations = database.fetchAllAbbreviations();
		
		// The list or the empty view is shown as the new rows ask.
		adapter.reAddCursor(abbreviations);
		lv.setVisibility(abbreviations.getCount() == 0 ? View.GONE : View.VISIBLE);
		empty.setVisibility(abbreviations.getCount() == 0 ? View.VISIBLE : View.GONE);
		
		super.onResume();
	}
	
	/**
	 * Builds a fresh adapter and attaches it to lv even when the cursor is empty, so the rows that
	 * reAddCursor brings later show. When the cursor is empty only the empty view is shown.
	 */
	private void fillList(Cursor crs){
		// Creation of adapter to fill in the custom layout
		adapter = new AbbreviationsAdapter(crs, getActivity()){
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				
				TextView tv1 = v.findViewById(R.id.text1);
				
				// Read on every row bind, so a changed "list" preference (default 14, in sp)
				// applies at the next redraw.
				tv1.setTextSize(prefs.getInt(AppConstants.PREFS_LIST_FONT_SIZE, 14));
				
				return v;
			};
		}; 
		
		// Preparing Listview UI / also removing the empty hint from the
		// empty textview
		lv.setAdapter(adapter);
		if(!adapter.getCursor().moveToFirst() || adapter.getCursor().getCount() == 0){
			lv.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
		}
		else{
			lv.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
		}
	}
		
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Requested here, so onCreateOptionsMenu runs after onCreateView has created sv.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_dictionary, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		
		// Hides the search hint icon by reading SearchView's private field through reflection. Any
		// failure, such as a renamed field, is only logged and the icon stays visible.
		try {
			Field hintIconField = SearchView.class.getDeclaredField("mSearchHintIcon");
			hintIconField.setAccessible(true);
			
			Drawable hintIcon = (Drawable) hintIconField.get(sv);
			hintIcon.setAlpha(0);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		sv.setQueryHint("Search Abbreviations...");
		sv.setOnQueryTextListener(this);
		
		searchItem.setActionView(sv);
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_contribute)
			Dictionary.showWhichContributionDialog(getActivity());
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// info.id is the row id the adapter reports for the long-pressed row.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		long id =info.id;
		Cursor item = database.fetchAbbrev(id);
		isBookmarked = Dictionary.checkIfBookmarked(item);
		
		// Assign the menu/context items 
		menu.setHeaderTitle(item.getString(item.getColumnIndex("abbreviation")));
		item.close();
			
		// Item id 0 is the only entry; onContextItemSelected handles it as case 0.
		if(isBookmarked)
			menu.add(0, 0, 0, "Remove from Bookmarks");
		else
			menu.add(0, 0, 0, "Add to Bookmarks");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		android.widget.AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		long id = info.id;
		switch (item.getItemId()) {
		case 0:
			if(isBookmarked)
				Dictionary.removeFromBookmarksFromList(database, id, lv, adapter, true);
			else
				Dictionary.addToBookmarksFromList(database, id, lv, adapter, true);
				
			return true;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	
	@Override
	public boolean onQueryTextChange(String query) {

		// An empty query restores the full list; other queries are trimmed before searching.
		if (!query.isEmpty()) 
			abbreviations = database.searchAbbrev(query.trim());
		else
			abbreviations = database.fetchAllAbbreviations();

		adapter.reAddCursor(abbreviations);

		//RE-ADD ALL THE VIEW PROPERTIES BELOW
		if (!abbreviations.moveToFirst() || abbreviations.getCount() == 0) {
			lv.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
		} else {
			// Attached again, which shows the new results from the top.
			lv.setAdapter(adapter);
			lv.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
		}
		// Returning false leaves the SearchView's default handling in place.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
}
