/*
 * Shows the user's bookmarked words as a list that can be searched, sorted, trimmed row by row
 * with an undo, or cleared. Each load asks DictionaryDatabase for a cursor, filtered by the search
 * text and ordered by the "bookmark_words_order" preference. The cursor goes to the shared static
 * adapter, either through fillList, which builds a new adapter, or through reAddCursor on the
 * existing one. The SearchView is built in onCreateView and attached to the action bar only in
 * onCreateOptionsMenu, so onCreateView must run before the menu is built and before onResume,
 * since both use it. After most reloads the list or the empty view is shown, depending on whether
 * the cursor has rows.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.lanlano.aviationdictionary.adapters.BookmarksAdapter_Word;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.utils.AppConstants;

import java.lang.reflect.Field;

/**
 * Acts as its own search listener, so each change to the action-bar search text reloads the
 * bookmark cursor.
 */
public class FragmentBookmarks_Words extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Static so that code outside this fragment can reach it; the "clear all" action below reaches
     * the abbreviations fragment's static adapter the same way. Each fillList call replaces it
     * with a new adapter.
     */
    public static BookmarksAdapter_Word adapter;

    private ListView lv;
    private LinearLayout emptyView;

    private DictionaryDatabase database;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Cursor bookmarkedWords;
    /**
     * Sort key read from preferences ("default", "az" or "za"). It is held here so that searches
     * and onResume use the last chosen order, and it is refreshed when the sort dialog is
     * confirmed.
     */
    private String sortOrder;

    private SearchView sv;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turns on this fragment's action-bar menu; onDestroyView turns it off again.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = View.inflate(getActivity(), R.layout.fragment_bookmarks_words, null);
        lv = v.findViewById(R.id.list);
        emptyView = v.findViewById(R.id.emptyView);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sortOrder = prefs.getString("bookmark_words_order", "default");

        database = new DictionaryDatabase(getActivity());
        // Loaded with the stored order, so the list opens sorted as last chosen.
        bookmarkedWords = database.fetchAllBookmarkWords(sortOrder);

        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        // Kept in a field because onCreateOptionsMenu attaches it to the menu item and onResume
        // reads its query text.
        sv = new SearchView(actionBar.getThemedContext());

        // The close button and text field are found by the support SearchView's own view ids, then
        // given a light font and a thin close icon.
        ImageView searchClose = sv.findViewById(R.id.search_close_btn);
        EditText searchQuery = sv.findViewById(R.id.search_src_text);
        Typeface light = Typeface.create("sans-serif-light", Typeface.NORMAL);
        searchQuery.setTypeface(light);
        searchClose.setImageResource(R.drawable.ic_close_thin);

        fillList(bookmarkedWords);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), ActivityViewWord.class);
                i.putExtra("source", "bookmarks");
                // The adapter's row id is passed as "id", with "source" set to "bookmarks", so the
                // word screen knows where it was opened from.
                i.putExtra("id", id);
                startActivity(i);
            }
        });

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_fragment_bookmarks_words, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        // Reflection reaches the SearchView's private hint icon and makes it fully transparent; if
        // the field is absent or the cast fails, the exception is swallowed and the default icon
        // stays.
        try {
            Field mSearchHintIcon = SearchView.class.getDeclaredField("mSearchHintIcon");
            mSearchHintIcon.setAccessible(true);
            Drawable mSearchHintIconDrawable = (Drawable) mSearchHintIcon.get(sv);
            mSearchHintIconDrawable.setAlpha(0);
        } catch (Exception e) {
            // use default hint logo
        }

        sv.setQueryHint("Search Words...");
        searchItem.setActionView(sv);
        // The listener is attached only here, so search callbacks start once the menu exists.
        sv.setOnQueryTextListener(this);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_sort) {

            LayoutInflater factory = LayoutInflater.from(getActivity());
            final View sortWordsMenu = factory.inflate(
                    R.layout.fragment_bookmarks_sort_menu_dialog, null);
            final RadioButton orderDefault = sortWordsMenu.findViewById(R.id.order_default);
            final RadioButton orderAZ = sortWordsMenu.findViewById(R.id.order_az);
            final RadioButton orderZA = sortWordsMenu.findViewById(R.id.order_za);

            // The radio button matching the stored order is pre-checked; any value other than "az"
            // or "za", including an unknown one, checks "default".
            if (prefs.getString("bookmark_words_order", "default").equals("default")) {
                orderDefault.setChecked(true);
            } else if (prefs.getString("bookmark_words_order", "default").equals("az")) {
                orderAZ.setChecked(true);
            } else if (prefs.getString("bookmark_words_order", "default").equals("za")) {
                orderZA.setChecked(true);
            } else {
                orderDefault.setChecked(true);
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle("Sort")
                    .setView(sortWordsMenu)
                    .setCancelable(false)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Writes whichever radio button is checked. commit is synchronous, so the
                    // getString call just below already sees the new value.
                    editor = prefs.edit();
                    if (orderDefault.isChecked()) {
                        editor.putString("bookmark_words_order", "default");
                    } else if (orderAZ.isChecked()) {
                        editor.putString("bookmark_words_order", "az");
                    } else if (orderZA.isChecked()) {
                        editor.putString("bookmark_words_order", "za");
                    }
                    editor.commit();
                    dialog.dismiss();

                    // Stored back into the field so that later searches and onResume keep the new
                    // order; fillList then builds a fresh adapter around the re-sorted cursor.
                    sortOrder = prefs.getString("bookmark_words_order", "default");
                    Cursor c = database.fetchAllBookmarkWords(sortOrder);
                    fillList(c);
                }
            });

            AlertDialog b = dialog.create();
            b.show();

        } else if (id == R.id.action_clear) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage("Are you sure you want to clear all Words from your Bookmarks?")
                    .setCancelable(false)
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removes only word bookmarks, then rebuilds the list through fillList so the
                    // list or empty view is chosen from the new cursor.
                    database.deleteAllWordsFromBookmarks();

                    String sortOrder = prefs.getString("bookmark_words_order", "default");
                    Cursor c = database.fetchAllBookmarkWords(sortOrder);
                    fillList(c);
                }
            });

            AlertDialog b = dialog.create();
            b.show();

        } else if (id == R.id.action_clear_all) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage("Are you sure you want to clear all your Bookmarks?")
                    .setCancelable(false)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clears both word and abbreviation bookmarks, then refreshes both lists, each
                    // with its own stored order. The abbreviations list is reached through
                    // FragmentBookmarks_Abbrev's static adapter, so that adapter must already have
                    // been built.
                    database.deleteAllWordsFromBookmarks();
                    database.deleteAllAbbreviationsFromBookmarks();

                    String sortOrderWords = prefs.getString("bookmark_words_order", "default");
                    Cursor w = database.fetchAllBookmarkWords(sortOrderWords);

                    String sortOrderAbbreviations = prefs.getString("bookmark_abbreviations_order", "default");
                    Cursor a = database.fetchAllBookmarkAbbreviations(sortOrderAbbreviations);

                    adapter.reAddCursor(w);
                    FragmentBookmarks_Abbrev.adapter.reAddCursor(a);
                }
            });

            AlertDialog b = dialog.create();
            b.show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (!newText.isEmpty()) {
            // Non-empty text is trimmed before the search, so " flap " searches "flap"; an empty
            // box reloads every bookmark. Both branches keep the current sort order.
            bookmarkedWords = database.searchBookmarkedWord(newText.trim(), sortOrder);
        } else {
            bookmarkedWords = database.fetchAllBookmarkWords(sortOrder);
        }

        adapter.reAddCursor(bookmarkedWords);
        return false;
    }

    @Override
    public void onResume() {

        // Re-runs the current search with the untrimmed query, or loads the full list, so the list
        // matches the database each time the fragment resumes.
        if (!sv.getQuery().toString().isEmpty()) {
            bookmarkedWords = database.searchBookmarkedWord(sv.getQuery().toString(), sortOrder);
        } else {
            bookmarkedWords = database.fetchAllBookmarkWords(sortOrder);
        }

        adapter.reAddCursor(bookmarkedWords);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Removes this fragment's items from the action bar when its view is torn down, the
        // reverse of the call in onViewCreated.
        setHasOptionsMenu(false);
        super.onDestroyView();
    }

    /**
     * Builds a new adapter over c and attaches it. It is used for the first load and after a sort
     * or clear, while searches and single removals reuse the adapter through reAddCursor.
     */
    private void fillList(Cursor c) {
        // The cursor of the adapter this list drops, closed once the new adapter is attached.
        Cursor old = lv.getAdapter() == null ? null : ((BookmarksAdapter_Word) lv.getAdapter()).getCursor();
        // Anonymous subclass, so each row picks up the list font size preference (14 if unset) and
        // wires its remove button to that row's position.
        adapter = new BookmarksAdapter_Word(c, getActivity(), lv, emptyView) {
            @Override
            public View getView(final int position, View cv, ViewGroup p) {
                View v = super.getView(position, cv, p);

                TextView tv1 = v.findViewById(R.id.text1);
                tv1.setTextSize(prefs.getInt(AppConstants.PREFS_LIST_FONT_SIZE, 14));

                ImageView remove = v.findViewById(R.id.remove);
                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured when the row is bound; remove reads the id from the
                        // cursor at that position, so the cursor must still match the rows on
                        // screen.
                        remove(position);
                    }
                });

                return v;
            }
        };

        // Attached even with no rows, so the rows that reAddCursor brings later show.
        // moveToFirst returns false on an empty cursor; then the empty view is shown.
        lv.setAdapter(adapter);
        // Closed only after setAdapter, so the list is never left holding a closed cursor; on the
        // first call there is no old adapter and nothing to close.
        if (old != null) old.close();
        if (adapter.getCursor().moveToFirst() && adapter.getCursor().getCount() != 0) {
            lv.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            lv.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletes the bookmark at a list position, reloads the list, and offers a red snackbar whose
     * UNDO re-adds the same id. The id is read before the delete because the reload replaces the
     * cursor that the position refers to.
     */
    private void remove(int position) {
        adapter.getCursor().moveToPosition(position);
        Log.e("Cursor Position", String.valueOf(position));

        final long id = adapter.getCursor().getLong(adapter.getCursor().getColumnIndex("_id"));

        // On success the list is reloaded with the stored order; on failure only a toast appears
        // and the adapter keeps its cursor.
        if (database.deleteWordFromBookmarks(id)) {
            Cursor c = database.fetchAllBookmarkWords(prefs.getString("bookmark_words_order", "default"));
            adapter.reAddCursor(c);

            Snackbar styledSnackbar = Snackbar.make(lv, "Removed from Bookmarks", Snackbar.LENGTH_LONG)
                    .setAction("UNDO", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Restores by the saved id, not by position, so it still works after
                            // the list has been reloaded; a green "RESTORED" snackbar confirms it.
                            // The visibility check below runs whether or not the restore
                            // succeeded.
                            if (database.addWordToBookmarks(id)) {
                                Cursor c = database.fetchAllBookmarkWords(prefs.getString("bookmark_words_order", "default"));
                                adapter.reAddCursor(c);

                                Snackbar styledSnackbar = Snackbar.make(view, "RESTORED", Snackbar.LENGTH_SHORT);
                                styleSnackBar(styledSnackbar, R.color.green, R.color.white, 0);
                                styledSnackbar.show();
                            } else {
                                Toast.makeText(getActivity(), "Error - Failed to restore word",
                                        Toast.LENGTH_SHORT).show();
                            }

                            if (adapter.getCursor().moveToFirst() && adapter.getCursor().getCount() != 0) {
                                lv.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            } else {
                                lv.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    });

            styleSnackBar(styledSnackbar, R.color.red, R.color.white, 0);
            styledSnackbar.show();

        } else {
            Toast.makeText(getActivity(), "Error - Failed to remove word", Toast.LENGTH_SHORT).show();
        }

        // Recomputes visibility after the removal. For example, removing the last bookmark leaves
        // a cursor with no rows, so the list is hidden and the empty view is shown.
        if (adapter.getCursor().moveToFirst() && adapter.getCursor().getCount() != 0) {
            lv.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            lv.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An action colour of 0 means white; any other value is used as a colour resource. The
     * background and message colours are resource ids resolved against the activity, and the
     * message gets the same light font as the search box.
     */
    private void styleSnackBar(Snackbar styledSnackbar, int backgroundColor, int textColor, int actionTextColor) {
        if (actionTextColor != 0) {
            styledSnackbar.setActionTextColor(ContextCompat.getColor(getActivity(), actionTextColor));
        } else {
            styledSnackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }

        View sbView = styledSnackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), backgroundColor));
        TextView snackText = sbView.findViewById(R.id.snackbar_text);
        Typeface tf = Typeface.create("sans-serif-light", Typeface.NORMAL);
        snackText.setTypeface(tf);
        snackText.setTextColor(ContextCompat.getColor(getActivity(), textColor));
    }
}
