/*
 * Lists the user's bookmarked abbreviations from DictionaryDatabase in a ListView. It lets them
 * filter the list from an action-bar SearchView, re-sort it, clear it, or remove single rows with
 * an undo snackbar. The sort order lives in the default SharedPreferences under
 * "bookmark_abbreviations_order" and is cached in sortOrder, which each query passes to the
 * database. fillList builds a fresh adapter, while the search, resume and remove paths swap a new
 * cursor into the existing static adapter with reAddCursor. onCreateView must therefore run before
 * onResume or onCreateOptionsMenu, because it creates both the SearchView and the adapter those
 * methods use.
 */
package com.lanlano.aviationdictionary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.lanlano.aviationdictionary.adapters.BookmarksAdapter_Abbrev;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.utils.AppConstants;

import java.lang.reflect.Field;

public class FragmentBookmarks_Abbrev extends Fragment implements SearchView.OnQueryTextListener {

    private SearchView sv;
    private DictionaryDatabase database;
    /**
     * Cached copy of the saved sort key ("default", "az" or "za"). It is read in onCreateView and
     * refreshed only when the sort dialog's Ok is pressed.
     */
    private String sortOrder;
    private Cursor bookmarkedAbbrevs;
    /**
     * Static, so whichever instance ran fillList last owns it. The "clear all" handler in
     * FragmentBookmarks_Words reaches this list through the same kind of field, as this class does
     * with FragmentBookmarks_Words.adapter.
     */
    public static BookmarksAdapter_Abbrev adapter;
    private ListView lv;
    private LinearLayout emptyView;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.fragment_bookmarks_abbrev, null);

        lv = rootView.findViewById(R.id.list);
        emptyView = rootView.findViewById(R.id.emptyView);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // "default" is used when the user has never chosen a sort; the dialog below is what writes
        // "az" or "za".
        sortOrder = prefs.getString("bookmark_abbreviations_order", "default");

        database = new DictionaryDatabase(getActivity());
        bookmarkedAbbrevs = database.fetchAllBookmarkAbbreviations(sortOrder);
        // Built with the action bar's themed context so the search field matches the toolbar
        // styling. The cast assumes the host activity is MainActivity and that it has a support
        // action bar.
        sv = new SearchView(((MainActivity) getActivity()).getSupportActionBar().getThemedContext());

        // Looks up the SearchView's own inner close button and text field by id to restyle them.
        ImageView closeButton = sv.findViewById(R.id.search_close_btn);
        EditText et = sv.findViewById(R.id.search_src_text);
        Typeface light = Typeface.create("sans-serif-light", Typeface.NORMAL);
        et.setTypeface(light);

        closeButton.setImageResource(R.drawable.ic_close_thin);

        // Creates the adapter here, which onResume and onQueryTextChange later depend on being
        // non-null.
        fillList(bookmarkedAbbrevs);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ActivityViewAbbrev.class);
                intent.putExtra("source", "bookmarks");
                // The row id the adapter reports for the clicked item is passed on, together with
                // "bookmarks" as the source, so the detail screen knows where it was opened from.
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this flag onCreateOptionsMenu would never be called and the search, sort and
        // clear items would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        // Requeries on every return to the fragment so bookmarks changed while it was hidden show
        // up. If the search field still holds text, that filter is kept instead of falling back to
        // the full list.
        if (!sv.getQuery().toString().isEmpty()) {
            bookmarkedAbbrevs = database.searchBookmarkedAbbrev(sv.getQuery().toString(), sortOrder);
        } else {
            bookmarkedAbbrevs = database.fetchAllBookmarkAbbreviations(sortOrder);
        }
        adapter.reAddCursor(bookmarkedAbbrevs);
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_bookmarks_abbrev, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        // Hide the magnifier hint icon inside the search field
        try {
            // Reads a private SearchView field by name. Any failure, such as the field being
            // absent, is swallowed and the hint icon simply stays visible.
            Field searchField = SearchView.class.getDeclaredField("mSearchHintIcon");
            searchField.setAccessible(true);
            Drawable searchIcon = (Drawable) searchField.get(sv);
            searchIcon.setAlpha(0);
        } catch (Exception e) {

        }

        sv.setQueryHint("Search Abbreviations...");

        // The same sv instance from onCreateView is attached each time the menu is created, so its
        // query text survives menu rebuilds.
        searchItem.setActionView(sv);
        sv.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.action_sort) {
            final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_bookmarks_sort_menu_dialog, null);

            final RadioButton orderDefault = dialogView.findViewById(R.id.order_default);
            final RadioButton orderAZ = dialogView.findViewById(R.id.order_az);
            final RadioButton orderZA = dialogView.findViewById(R.id.order_za);

            // Preselects the radio button for the saved key; any unrecognised value falls back to
            // the default button.
            if (prefs.getString("bookmark_abbreviations_order", "default").equals("default")){
                orderDefault.setChecked(true);
            } else if (prefs.getString("bookmark_abbreviations_order", "default").equals("az")){
                orderAZ.setChecked(true);
            } else if (prefs.getString("bookmark_abbreviations_order", "default").equals("za")){
                orderZA.setChecked(true);
            } else {
                orderDefault.setChecked(true);
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("Sort").setView(dialogView).setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editor = prefs.edit();

                    // If no button is checked, nothing is written and the old order stays.
                    // commit() writes synchronously, so the getString just below already sees the
                    // new value.
                    if (orderDefault.isChecked()) {
                        editor.putString("bookmark_abbreviations_order", "default");
                    } else if (orderAZ.isChecked()) {
                        editor.putString("bookmark_abbreviations_order", "az");
                    } else if (orderZA.isChecked()) {
                        editor.putString("bookmark_abbreviations_order", "za");
                    }

                    editor.commit();

                    dialog.dismiss();

                    sortOrder = prefs.getString("bookmark_abbreviations_order", "default");
                    Cursor cursor = database.fetchAllBookmarkAbbreviations(sortOrder);

                    // Rebuilds the adapter with every bookmark in the new order; the current
                    // search text is not applied here.
                    fillList(cursor);
                }
            });

            builder.create().show();
        } else if (itemId == R.id.action_clear) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage("Are you sure you want to clear all Abbreviations from your Bookmarks?").setCancelable(false)
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deletes only abbreviation bookmarks; word bookmarks are left in place.
                    database.deleteAllAbbreviationsFromBookmarks();

                    Cursor cursor = database.fetchAllBookmarkAbbreviations(prefs.getString("bookmark_abbreviations_order", "default"));

                    fillList(cursor);
                }
            });

            builder.create().show();
        } else if (itemId == R.id.action_clear_all) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage("Are you sure you want to clear all your Bookmarks?").setCancelable(false)
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both bookmark kinds are deleted, then both lists are refreshed. The words
                    // list is reached through FragmentBookmarks_Words' static adapter, which must
                    // already exist.
                    database.deleteAllWordsFromBookmarks();
                    database.deleteAllAbbreviationsFromBookmarks();

                    Cursor cursor = database.fetchAllBookmarkAbbreviations(prefs.getString("bookmark_abbreviations_order", "default"));

                    Cursor wordsCursor = database.fetchAllBookmarkWords(prefs.getString("bookmark_words_order", "default"));

                    adapter.reAddCursor(cursor);

                    FragmentBookmarks_Words.adapter.reAddCursor(wordsCursor);
                }
            });

            builder.create().show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The emptiness test runs before trimming, so an input of "  " is not empty and goes to
        // searchBookmarkedAbbrev with "" rather than to fetchAllBookmarkAbbreviations.
        if (!newText.isEmpty()) {
            bookmarkedAbbrevs = database.searchBookmarkedAbbrev(newText.trim(), sortOrder);
        } else {
            bookmarkedAbbrevs = database.fetchAllBookmarkAbbreviations(sortOrder);
        }

        adapter.reAddCursor(bookmarkedAbbrevs);
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Nothing extra on submit, since the list is already filtered as the text changes.
        return false;
    }

    @Override
    public void onDestroyView() {
        // Withdraws this fragment's menu items once its view is gone; onViewCreated turns them
        // back on.
        setHasOptionsMenu(false);
        super.onDestroyView();
    }

    private void fillList(Cursor cursor){
        // The cursor of the adapter this list drops, closed once the new adapter is attached.
        Cursor old = lv.getAdapter() == null ? null : ((BookmarksAdapter_Abbrev) lv.getAdapter()).getCursor();
        // The anonymous subclass reapplies the font-size preference (14 when unset) on every bind.
        // It also rebinds the remove button's listener each time, so a recycled row always removes
        // its current position.
        adapter = new BookmarksAdapter_Abbrev(cursor, getActivity(), lv, emptyView){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent){
                View view = super.getView(position, convertView, parent);
                TextView text = view.findViewById(R.id.text1);
                text.setTextSize(prefs.getInt(AppConstants.PREFS_LIST_FONT_SIZE, 14));

                ImageView remove = view.findViewById(R.id.remove);
                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remove(position);
                    }
                });

                return view;
            }
        };

        // Attached even with an empty cursor, which shows only the empty view, so the rows that
        // reAddCursor brings later show.
        lv.setAdapter(adapter);
        if (old != null) old.close();
        // moveToFirst returns false for an empty cursor, so the list shows only when there is at
        // least one row; otherwise the empty view replaces it.
        if (adapter.getCursor().moveToFirst() && !(adapter.getCursor().getCount() == 0)) {
            lv.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            lv.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    private void remove(int position){
        // The cursor is positioned at the tapped row so its "_id" column can be read.
        adapter.getCursor().moveToPosition(position);
        Log.e("Cursor Position", String.valueOf(position));
        // The id is captured before the cursor is replaced, so undo can re-add the same row.
        final long id = adapter.getCursor().getLong(adapter.getCursor().getColumnIndex("_id"));
        if (database.deleteAbbrevFromBookmarks(id)){
            // After a successful delete, the list is refreshed with all bookmarks in the saved
            // order through reAddCursor, keeping the same adapter.
            adapter.reAddCursor(database.fetchAllBookmarkAbbreviations(prefs.getString("bookmark_abbreviations_order", "default")));
            Snackbar sb = Snackbar.make(lv, "Removed from Bookmarks", Snackbar.LENGTH_LONG).setAction("UNDO", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Undo re-inserts the bookmark by the captured id and refreshes the list the
                    // same way. A failed insert shows a toast instead of the green snackbar.
                    if (database.addAbbrevToBookmarks(id)){
                        adapter.reAddCursor(database.fetchAllBookmarkAbbreviations(prefs.getString("bookmark_abbreviations_order", "default")));
                        Snackbar sb2 = Snackbar.make(v, "RESTORED", Snackbar.LENGTH_SHORT);
                        // Passing 0 as the action colour makes styleSnackBar fall back to white
                        // action text.
                        styleSnackBar(sb2, R.color.green, R.color.white, 0);
                        sb2.show();
                    } else {
                        Toast.makeText(getActivity(), "Error - Failed to restore abbreviation", Toast.LENGTH_SHORT).show();
                    }

                    // The visibility has to be rechecked after undo. For example, removing the
                    // only bookmark leaves 0 rows and shows the empty view; undo brings the count
                    // back to 1, so the list must be shown again.
                    if (adapter.getCursor().moveToFirst() && !(adapter.getCursor().getCount() == 0)) {
                        lv.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        lv.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            });
            styleSnackBar(sb, R.color.red, R.color.white, 0);
            sb.show();
        } else {
            Toast.makeText(getActivity(), "Error - Failed to remove word", Toast.LENGTH_SHORT).show();
        }

        // This runs whether the delete succeeded or failed, so the list and the empty view always
        // match the adapter's current cursor.
        if (adapter.getCursor().moveToFirst() && !(adapter.getCursor().getCount() == 0)) {
            lv.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            lv.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * background and text are colour resource ids resolved through ContextCompat. An action of 0
     * means white action text, and the message is found through Material's own snackbar_text view.
     */
    private void styleSnackBar(Snackbar sb, int background, int text, int action){
        if (action != 0){
            sb.setActionTextColor(ContextCompat.getColor(getActivity(), action));
        } else {
            sb.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }

        View actionView = sb.getView();
        actionView.setBackgroundColor(ContextCompat.getColor(getActivity(), background));
        TextView snackbarText = actionView.findViewById(R.id.snackbar_text);
        Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        snackbarText.setTypeface(typeface);
        snackbarText.setTextColor(ContextCompat.getColor(getActivity(), text));
    }
}
