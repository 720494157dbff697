/*
 * Shows the user's favourite airport codes in a list, with search, a saved sort order, clear-all
 * and per-row removal with undo. onCreateView reads the saved sort order, queries
 * DictionaryDatabase and builds the adapter through fillList. onResume, search text changes and
 * removals each run a new query and pass the cursor to notifyViewOnChange, which swaps it into the
 * static adapter and picks between the list and the empty view. The static lv, emptyView and
 * adapter must be set by onCreateView before notifyViewOnChange or the public adapter field are
 * used. Removals, undo and clear-all also re-feed FragmentAirports_All's adapter from the
 * database.
 */
package com.lanlano.aviationdictionary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.lanlano.aviationdictionary.adapters.AirportCodesAdapter_Favourites;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.utils.AppConstants;

public class FragmentAirports_Favourites extends Fragment implements SearchView.OnQueryTextListener {
    // ListView with the favourite airport codes
    private static ListView lv;
    // SearchView
    private SearchView sv;
    /**
     * Shown in place of the list whenever the current cursor has no rows.
     */
    private static LinearLayout emptyView;
    // The database reference object
    private DictionaryDatabase database;
    // Adapter for the ListView
    public static AirportCodesAdapter_Favourites adapter;
    // Cursor used for the SearchView
    private Cursor favouriteAirports;
    private SharedPreferences prefs;
    /**
     * One of "default", "icaz", "icza", "iaaz", "iaza", "naz", "nza", "coaz" or "coza", passed to
     * every bookmark query and to the adapter constructor.
     */
    private String sortOrder;
    private SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate views
        View view = View.inflate(getActivity(), R.layout.fragment_airport_codes_favourites, null);
        lv = (ListView) view.findViewById(R.id.list);
        emptyView = (LinearLayout) view.findViewById(R.id.emptyView);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        database = new DictionaryDatabase(getActivity());

        // Falls back to "default" when no order has been saved yet.
        sortOrder = prefs.getString("airport_codes_favs_sort_order", "default");
        favouriteAirports = database.fetchAllBookmarkAirportCodes(sortOrder);

        // Get SearchView
        sv = new SearchView(((ActivityAirports) getActivity()).getSupportActionBar().getThemedContext());
        // The close button and text field are looked up by their SearchView ids to restyle them.
        ImageView searchCloseButton = (ImageView) sv.findViewById(R.id.search_close_btn);
        EditText searchText = (EditText) sv.findViewById(R.id.search_src_text);
        searchText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        searchCloseButton.setImageResource(R.drawable.ic_close_thin);

        // Must follow the first query and come before onResume, because notifyViewOnChange uses
        // the adapter this creates.
        fillList(favouriteAirports);

        // Setup ListView
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ActivityAirportsItem.class);
                // The row id the adapter reports for the tapped item is handed on as "id" for the
                // detail screen.
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the search, sort and clear items
        // don't appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        // Re-queries on every return to the screen so changes made elsewhere show, keeping any
        // search text still in the field.
        if (!sv.getQuery().toString().isEmpty()) {
            favouriteAirports = database.searchBookmarkAirportCodes(sv.getQuery().toString(), sortOrder);
        } else {
            favouriteAirports = database.fetchAllBookmarkAirportCodes(sortOrder);
        }
        notifyViewOnChange(favouriteAirports);
        super.onResume();
    }

    /**
     * Feeds the cursor to the existing adapter instead of building a new one. The adapter is
     * attached only when the list has none, because fillList and clear-all detach it when empty;
     * e.g. after clear-all gives 0 rows the empty view shows, and a later query with 3 rows finds
     * no adapter and attaches it.
     */
    public static void notifyViewOnChange(Cursor cursor) {
        adapter.reAddCursor(cursor);
        if (adapter.getCursor().getCount() == 0) {
            lv.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (lv.getAdapter() == null) {
                lv.setAdapter(adapter);
            }
            lv.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_airports_favourites, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The SearchView becomes the item's action view only when search is first chosen, so
        // onQueryTextChange runs only from then on.
        if (id == R.id.action_search) {
            item.setActionView(sv);
            sv.setQueryHint("Search Favourites...");
            sv.setOnQueryTextListener(this);
        } else if (id == R.id.action_sort) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.fragment_airport_codes_favourites_sort_menu_dialog, null);
            final RadioButton default_order = (RadioButton) view.findViewById(R.id.default_order);
            final RadioButton iaaz = (RadioButton) view.findViewById(R.id.iata_code_az);
            final RadioButton iaza = (RadioButton) view.findViewById(R.id.iata_code_za);
            final RadioButton icaz = (RadioButton) view.findViewById(R.id.icao_code_az);
            final RadioButton icza = (RadioButton) view.findViewById(R.id.icao_code_za);
            final RadioButton naz = (RadioButton) view.findViewById(R.id.airport_name_az);
            final RadioButton nza = (RadioButton) view.findViewById(R.id.airport_name_za);
            final RadioButton coaz = (RadioButton) view.findViewById(R.id.country_az);
            final RadioButton coza = (RadioButton) view.findViewById(R.id.country_za);

            // Pre-checks the radio button for the saved order; an unrecognised value leaves none
            // checked.
            if (sortOrder.equals("default")) {
                default_order.setChecked(true);
            } else if (sortOrder.equals("icaz")) {
                icaz.setChecked(true);
            } else if (sortOrder.equals("icza")) {
                icza.setChecked(true);
            } else if (sortOrder.equals("iaaz")) {
                iaaz.setChecked(true);
            } else if (sortOrder.equals("iaza")) {
                iaza.setChecked(true);
            } else if (sortOrder.equals("naz")) {
                naz.setChecked(true);
            } else if (sortOrder.equals("nza")) {
                nza.setChecked(true);
            } else if (sortOrder.equals("coaz")) {
                coaz.setChecked(true);
            } else if (sortOrder.equals("coza")) {
                coza.setChecked(true);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Sort")
                    .setView(view)
                    .setCancelable(false)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The first checked button in this order decides; if none is checked,
                            // sortOrder keeps its value and the commit saves nothing new.
                            editor = prefs.edit();
                            if (default_order.isChecked()) {
                                editor.putString("airport_codes_favs_sort_order", "default");
                                sortOrder = "default";
                            } else if (icaz.isChecked()) {
                                editor.putString("airport_codes_favs_sort_order", "icaz");
                                sortOrder = "icaz";
                            } else if (icza.isChecked()) {
                                editor.putString("airport_codes_favs_sort_order", "icza");
                                sortOrder = "icza";
                            } else if (iaaz.isChecked()) {
                                editor.putString("airport_codes_favs_sort_order", "iaaz");
                                sortOrder = "iaaz";
                            } else if (iaza.isChecked()) {
                                editor.putString("airport_codes_favs_sort_order", "iaza");
                                sortOrder = "iaza";
                            } else if (naz.isChecked()) {
                                editor.putString("airport_codes_favs_sort_order", "naz");
                                sortOrder = "naz";
                            } else if (nza.isChecked()) {
                                editor.putString("airport_codes_favs_sort_order", "nza");
                                sortOrder = "nza";
                            } else if (coaz.isChecked()) {
                                editor.putString("airport_codes_favs_sort_order", "coaz");
                                sortOrder = "coaz";
                            } else if (coza.isChecked()) {
                                editor.putString("airport_codes_favs_sort_order", "coza");
                                sortOrder = "coza";
                            }
                            // commit writes synchronously, so the new order is stored before the
                            // list is rebuilt.
                            editor.commit();

                            dialog.dismiss();
                            // Fetches every favourite in the new order, not the set filtered by
                            // any search text.
                            Cursor cursor = database.fetchAllBookmarkAirportCodes(sortOrder);
                            // The adapter is rebuilt rather than re-fed, because it takes
                            // sortOrder in its constructor. The old adapter's cursor is closed.
                            Cursor old = adapter.getCursor();
                            fillList(cursor);
                            // Closed only after fillList has put the new adapter on the list, so
                            // the list never shows an adapter over a closed cursor.
                            old.close();
                        }
                    });
            Dialog dialog = builder.create();
            dialog.show();
        } else if (id == R.id.action_clear_all) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Are you sure you want to clear all your Favourites?")
                    .setCancelable(false)
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes every bookmark, then shows the now-empty result through
                            // notifyViewOnChange. Detaching the adapter afterwards lets
                            // notifyViewOnChange reattach it once rows come back.
                            // FragmentAirports_All is re-fed using its own saved order, "icaz"
                            // when unset.
                            database.deleteAllAirportCodesFromBookmarks();
                            Cursor cursor = database.fetchAllBookmarkAirportCodes(sortOrder);
                            Cursor all_cursor = database.fetchAllAirportCodes(prefs.getString("airport_codes_sort_order", "icaz"));
                            notifyViewOnChange(cursor);
                            lv.setAdapter(null);
                            FragmentAirports_All.adapter.reAddCursor(all_cursor);
                        }
                    });
            Dialog dialog = builder.create();
            dialog.show();
        } else if (id == R.id.action_remove_ads) {
            // Opens AppConstants.PRO_URL in whatever app handles ACTION_VIEW for it.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.PRO_URL));
            startActivity(browserIntent);
        }

        // Returns the superclass result rather than true, even for handled items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens on every change, so submitting does nothing extra and false
        // leaves the default handling to SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Non-empty text is trimmed before searching, so " abc " searches "abc"; text of only
        // spaces still counts as non-empty and is searched as an empty string.
        if (!query.isEmpty()) {
            favouriteAirports = database.searchBookmarkAirportCodes(query.trim(), sortOrder);
        } else {
            favouriteAirports = database.fetchAllBookmarkAirportCodes(sortOrder);
        }
        notifyViewOnChange(favouriteAirports);
        return false;
    }

    @Override
    public void onDestroyView() {
        // Drops this fragment's menu items once its views are gone.
        setHasOptionsMenu(false);
        super.onDestroyView();
    }

    private void fillList(Cursor cursor) {
        // Subclasses the adapter to wire each row's remove button; the listener is set again on
        // every getView because row views are reused, so it always captures the row's current
        // position.
        adapter = new AirportCodesAdapter_Favourites(getActivity(), cursor, sortOrder) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ImageView button = (ImageView) view.findViewById(R.id.remove);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remove(position);
                    }
                });
                return view;
            }
        };
        // With no rows the list is hidden and left without an adapter.
        if (adapter.getCursor().getCount() == 0) {
            // Detaches any former adapter, so notifyViewOnChange attaches this one once rows exist.
            lv.setAdapter(null);
            lv.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            lv.setAdapter(adapter);
            lv.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void remove(int position) {
        // Moves the adapter's cursor to the tapped row to read its "_id", which is stored as text
        // and parsed to a long.
        adapter.getCursor().moveToPosition(position);
        Log.e("Cursor Position", String.valueOf(position));
        final long id = Long.parseLong(adapter.getCursor().getString(adapter.getCursor().getColumnIndex("_id")));
        // The undo bar is offered only when the delete reports success; otherwise a toast is
        // shown.
        if (database.deleteAirportCodeFromBookmarks(id)) {
            // Both lists are refreshed, this one with any search text still applied, and the undo
            // bar offered only after the delete succeeds.
            onQueryTextChange(sv.getQuery().toString());
            FragmentAirports_All.adapter.reAddCursor(database.fetchAllAirportCodes(prefs.getString("airport_codes_sort_order", "icaz")));


            // The undo action re-adds the same id, then refreshes both lists again with the
            // current search text.
            Snackbar snackbar = Snackbar.make(lv, "Removed from Favourites", Snackbar.LENGTH_LONG).setAction("UNDO", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (database.addAirportCodeToBookmarks(id)) {
                        onQueryTextChange(sv.getQuery().toString());
                        FragmentAirports_All.adapter.reAddCursor(database.fetchAllAirportCodes(prefs.getString("airport_codes_sort_order", "icaz")));

                        Snackbar snackbarUndo = Snackbar.make(view, "RESTORED", Snackbar.LENGTH_SHORT);
                        // Passing 0 for the action colour gives white action text.
                        styleSnackBar(snackbarUndo, R.color.green, R.color.white, 0);
                        snackbarUndo.show();
                    } else {
                        Toast.makeText(getActivity(), "Error - Failed to restore to Favourites", Toast.LENGTH_SHORT).show();
                    }
                    // Shows the list when the current cursor has at least one row and the empty
                    // view when it has none; moveToFirst returns false on an empty cursor.
                    if (adapter.getCursor().moveToFirst() && adapter.getCursor().getCount() != 0) {
                        lv.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        lv.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            });
            styleSnackBar(snackbar, R.color.red, R.color.white, 0);
            snackbar.show();
        } else {
            Toast.makeText(getActivity(), "Error - Failed to remove from Favourites", Toast.LENGTH_SHORT).show();
        }
        // Runs after both success and failure, so visibility matches the cursor the adapter now
        // holds.
        if (adapter.getCursor().moveToFirst() && adapter.getCursor().getCount() != 0) {
            lv.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            lv.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colours are resource ids resolved through ContextCompat; an actionTextColor of 0 means white
     * action text. The text is found by the Material snackbar_text id and set in sans-serif light.
     */
    private void styleSnackBar(Snackbar snackbar, int color, int textColor, int actionTextColor) {
        if (actionTextColor != 0) {
            snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), actionTextColor));
        } else {
            snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(getActivity(), color));
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        textView.setTextColor(ContextCompat.getColor(getActivity(), textColor));

    }
}
