/*
 * Shows the whole dictionary as a list with section headers that can stick to the top, filtered
 * live by the action-bar SearchView and styled from preferences. Cursors come from
 * DictionaryDatabase, either all words or a trimmed search. fillList builds one WordsAdapter, and
 * later cursors reach it through reAddCursor. A long press opens a context menu that adds or
 * removes a bookmark or looks the word up on the web; onCreateContextMenu records the bookmark
 * state that onContextItemSelected then acts on. onResume re-runs the current query and re-reads
 * the sticky-header preference.
 */
package com.lanlano.aviationdictionary;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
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
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.paris.Paris;
import com.lanlano.aviationdictionary.adapters.WordsAdapter;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.settings.ListHeaderFontSize;
import com.lanlano.aviationdictionary.utils.AppConstants;
import com.lanlano.aviationdictionary.utils.Dictionary;

import java.lang.reflect.Field;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FragmentDictionary extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Static, so code outside this fragment can reach the list; it is passed to Dictionary's
     * bookmark helpers together with the adapter.
     */
    public static StickyListHeadersListView lv;
    private WordsAdapter adapter;

    private DictionaryDatabase database;
    private SharedPreferences prefs;
    private Cursor words;
    private TextView empty;
    /**
     * Set when the context menu is built and read when one of its items is chosen, so the two
     * calls must come in that order for the same row.
     */
    private boolean isBookmarked = false;

    private SearchView sv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = View.inflate(getActivity(), R.layout.fragment_dictionary, null);

        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) actionBar.setTitle("Dictionary");

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        database = new DictionaryDatabase(getActivity());

        lv = v.findViewById(R.id.list);
        empty = v.findViewById(R.id.empty_list);

        // Kept in a field because onCreateOptionsMenu attaches it and onResume reads its query;
        // its close button and text field are found by their support ids and restyled.
        sv = new SearchView(actionBar.getThemedContext());

        ImageView searchClose = sv.findViewById(R.id.search_close_btn);
        EditText searchQuery = sv.findViewById(R.id.search_src_text);
        Typeface light = Typeface.create("sans-serif-light", Typeface.NORMAL);
        searchQuery.setTypeface(light);
        searchClose.setImageResource(R.drawable.ic_close_thin);

        words = database.fetchAllWords();
        fillList(words);
        // Registers the list for long presses, which lead to onCreateContextMenu below.
        registerForContextMenu(lv);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), ActivityViewWord.class);
                i.putExtra("position", position);
                // Besides the word's id, the word screen gets the tapped position and the list's
                // current row count, both taken from the list as currently filtered.
                i.putExtra("totalListItems", lv.getCount());
                i.putExtra("id", id);
                startActivity(i);
            }
        });

        return v;
    }

    @Override
    public void onResume() {

        // Re-runs the current query on resume, trimmed as in onQueryTextChange.
        if (!sv.getQuery().toString().isEmpty()) {
            words = database.searchWord(sv.getQuery().toString().trim());
        } else {
            words = database.fetchAllWords();
        }

        adapter.reAddCursor(words);
        // Both visibilities follow the row count, so a search with no hits hides the list and
        // shows the empty label.
        lv.setVisibility(words.getCount() == 0 ? View.GONE : View.VISIBLE);
        empty.setVisibility(words.getCount() == 0 ? View.VISIBLE : View.GONE);
        // The sticky-header preference is read each time the list is shown, so a change made in
        // Settings shows on return.
        lv.setAreHeadersSticky(prefs.getBoolean(AppConstants.PREFS_ANCHOR_SECTION_HEADER, false));
        super.onResume();
    }

    private void fillList(Cursor c) {
        // Anonymous subclass that restyles every header and row from preferences each time it is
        // bound, so setting changes show without rebuilding the adapter.
        adapter = new WordsAdapter(c, getActivity()) {
            @Override
            public View getHeaderView(int position, View v, ViewGroup p) {
                View h = super.getHeaderView(position, v, p);
                TextView header = h.findViewById(R.id.text);

                // A style value of 0 selects the pill style. Any other value selects the fill
                // style. Paris puts the text size back to 14sp, so the chosen size is set after it.
                Paris.style(header).apply(prefs.getInt(AppConstants.PREFS_SECTION_HEADER_STYLE, 0) == 0 ? R.style.PillTextStyle : R.style.FillTextStyle);
                header.setTextSize(prefs.getInt(AppConstants.PREFS_LIST_HEADER_FONT_SIZE, ListHeaderFontSize.DEFAULT_VALUE));

                // Header colour: 0 gives primary, 1 accent, 2 yellow, and any other value, such as
                // 5, gives blue; an unset preference counts as 0.
                if (prefs.getInt(AppConstants.PREFS_SECTION_HEADER_BG_COLOR, 0) == 0)
                    ViewCompat.setBackgroundTintList(header, ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                else if(prefs.getInt(AppConstants.PREFS_SECTION_HEADER_BG_COLOR, 0) == 1)
                    ViewCompat.setBackgroundTintList(header, ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                else if(prefs.getInt(AppConstants.PREFS_SECTION_HEADER_BG_COLOR, 0) == 2)
                    ViewCompat.setBackgroundTintList(header, ColorStateList.valueOf(getResources().getColor(R.color.yellow)));
                else
                    ViewCompat.setBackgroundTintList(header, ColorStateList.valueOf(getResources().getColor(R.color.blue)));

                return h;
            }

            @Override
            public View getView(int position, View cv, ViewGroup p) {
                View v = super.getView(position, cv, p);

                TextView tv1 = v.findViewById(R.id.text1);
                // Row text size comes from the list font size preference, 14 if unset.
                tv1.setTextSize(prefs.getInt(AppConstants.PREFS_LIST_FONT_SIZE, 14));

                return v;
            }
        };

        // Attached even with no rows, so the rows that reAddCursor brings later show. With none,
        // only the empty label is shown.
        lv.setAdapter(adapter);
        if (adapter.getCursor().moveToFirst() && adapter.getCursor().getCount() != 0) {
            lv.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        } else {
            lv.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_dictionary, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        try {
            // Reflection hides the SearchView's private hint icon by making it transparent; any
            // failure is swallowed and the default icon stays.
            Field mSearchHintIcon = SearchView.class.getDeclaredField("mSearchHintIcon");
            mSearchHintIcon.setAccessible(true);
            Drawable mSearchHintIconDrawable = (Drawable) mSearchHintIcon.get(sv);
            mSearchHintIconDrawable.setAlpha(0);
        } catch (Exception e) {
            // use default hint logo
        }

        sv.setQueryHint("Search Dictionary...");
        searchItem.setActionView(sv);
        sv.setOnQueryTextListener(this);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_contribute) {
            // Only the contribute action is handled here; every item is still passed on to the
            // superclass.
            Dictionary.showWhichContributionDialog(getActivity());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        long selectedId = info.id;

        // The word is read again by id to get its title and bookmark state; the cursor is closed
        // before the menu items are added.
        Cursor c = database.fetchWord(selectedId);
        isBookmarked = Dictionary.checkIfBookmarked(c);

        menu.setHeaderTitle(c.getString(c.getColumnIndex("word")));
        c.close();
        // Item id 0 is the bookmark toggle and id 1 the web lookup; onContextItemSelected switches
        // on these ids.
        if (isBookmarked)
            menu.add(0, 0, 0, "Remove from Bookmarks");
        else
            menu.add(0, 0, 0, "Add to Bookmarks");
        menu.add(0, 1, 0, "More Information");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        long selectedId = info.id;

        // Each branch closes this cursor before returning; only the lookup branch reads from it
        // first.
        Cursor c = database.fetchWord(selectedId);

        switch (item.getItemId()) {
            case 0:
                c.close();
                // Acts on the state recorded when the menu was built, not on a fresh read of c.
                if (isBookmarked)
                    Dictionary.removeFromBookmarksFromList(database, selectedId, lv, adapter, true);
                else
                    Dictionary.addToBookmarksFromList(database, selectedId, lv, adapter, true);
                return true;
            case 1:
                // Spaces become '+' for the search, so "angle of attack" becomes
                // "angle+of+attack".
                String contextWord = c.getString(c.getColumnIndex("word")).replaceAll(" ", "+");
                c.close();
                Dictionary.searchGoogle(getActivity(), contextWord);
                return true;
            default:
                c.close();
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (!newText.isEmpty()) {
            // Non-empty text is trimmed and searched; empty text reloads the full list.
            words = database.searchWord(newText.trim());
        } else {
            words = database.fetchAllWords();
        }

        adapter.reAddCursor(words);

        // setAdapter again shows the new results from the top.
        if (words.moveToFirst() && words.getCount() != 0) {
            lv.setAdapter(adapter);
            lv.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        } else {
            lv.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }

        return false;
    }
}
