/*
 * Shows one abbreviation from the dictionary database with its full form, and links that full form
 * to matching word entries. onCreate reads the list position and row id from the launching intent.
 * It then checks once, through isFullFormInDictionary, which parts of the full form exist as word
 * entries, and wires the share, bookmark, find, web-search and previous/next controls. init
 * re-reads the row and refreshes the views; it runs on create, on every resume and after each
 * bookmark toggle, so the screen follows database changes. finish counts closed views in shared
 * preferences and shows an interstitial ad once that count reaches a threshold.
 */
package com.lanlano.aviationdictionary;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lanlano.aviationdictionary.contribute.WordAndAbbreviation;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.utils.App;
import com.lanlano.aviationdictionary.utils.AppConstants;
import com.lanlano.aviationdictionary.utils.Dictionary;

import java.util.ArrayList;

public class ActivityViewAbbrev extends AppCompatActivity {

    private App app;
    private DictionaryDatabase database;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Toolbar toolbar;
    private ImageView bookmarkIcon;
    private TextView id, abbrev, fullForm, find, moreInfo;

    private boolean isBookmarked = false;
    /**
     * Word row id found when the whole full form matches one word entry; only
     * isFullFormInDictionary sets it, otherwise it stays 0.
     */
    private long singleWordId;
    /**
     * Row ids of the matched word entries, kept index-aligned with wordsInDictionary, so entry i
     * of one belongs to entry i of the other.
     */
    private ArrayList<Long> multipleWordIds;
    private int listItemPosition;
    /**
     * Database row id of the abbreviation on screen; every fetch and bookmark call uses it.
     */
    private long listItemIdAtPosition;
    /**
     * Pieces of a numbered full form, filled by isFullFormInDictionary and then looked up one by
     * one as words.
     */
    private ArrayList<String> segmentedWords = null;
    private ArrayList<String> wordsInDictionary = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) getApplication();

        Intent intent = getIntent();
        String activityName = intent.getStringExtra("source");
        // Missing extras fall back to 0, so a launch with no "position" acts as the first list
        // item and a launch with no "id" reads row 0.
        listItemPosition = intent.getIntExtra("position", 0);
        int totalListItems = intent.getIntExtra("totalListItems", 0);
        listItemIdAtPosition = intent.getLongExtra("id", 0);

        setContentView(R.layout.activity_view_abbrev);

        database = new DictionaryDatabase(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        segmentedWords = new ArrayList<>();
        wordsInDictionary = new ArrayList<>();
        multipleWordIds = new ArrayList<>();

        toolbar = findViewById(R.id.toolbar);
        bookmarkIcon = findViewById(R.id.bookmark);
        id = findViewById(R.id.id);
        abbrev = findViewById(R.id.abbreviation);
        ImageView shareIcon = findViewById(R.id.share);
        TextView wordNumber = findViewById(R.id.wordNumber);
        fullForm = findViewById(R.id.fullForm);
        find = findViewById(R.id.find);
        moreInfo = findViewById(R.id.moreInfo);

        RelativeLayout footer = findViewById(R.id.footer);
        LinearLayout previousContainer = findViewById(R.id.previousContainer);
        LinearLayout nextContainer = findViewById(R.id.nextContainer);

        ImageView previousIcon = findViewById(R.id.previous);
        ImageView nextIcon = findViewById(R.id.next);

        FrameLayout adViewContainer = findViewById(R.id.adViewContainer);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_thin);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_more_thin);
        toolbar.setOverflowIcon(drawable);

        Dictionary.customiseToolbarFont(this, toolbar);

        app.loadBanner(this, adViewContainer);

        // Exactly one of the two links survives here: find when some word entry matches the full
        // form, moreInfo otherwise. This runs before init, which can hide both when the row's
        // more_info flag is 0, and nothing later makes either visible again.
        if (!isFullFormInDictionary(listItemIdAtPosition)) {
            find.setVisibility(View.GONE);
        } else {
            moreInfo.setVisibility(View.GONE);
        }

        //Setup word values
        init();

        if (activityName == null || activityName.isEmpty()) {
            //Without a source extra show the item number and the navigation arrows
            Dictionary.setNumber("abbrev", database, listItemIdAtPosition, wordNumber);
            // The last index is one less than the count, so a list of 10 items passes 9; a missing
            // count extra passes -1.
            Dictionary.setArrows(listItemPosition, totalListItems - 1, previousContainer, nextContainer);
        } else {
            //With a source extra hide the footer bar
            footer.setVisibility(View.GONE);
        }

        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dictionary.share(view.getContext(), abbrev.getText().toString(), fullForm.getText().toString());
            }
        });

        bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // After each add or remove, init re-reads the row so isBookmarked and the icon
                // match the database; without it the next tap would repeat the same action.
                if (!isBookmarked) {
                    //Add the abbreviation to bookmarks and pass source as abbrev
                    Dictionary.addToBookmarks("abbrev", database, listItemIdAtPosition, view);
                    init();
                } else {
                    //Remove the abbreviation from bookmarks and pass source as abbrev
                    Dictionary.removeFromBookmarks("abbrev", database, listItemIdAtPosition, view);
                    init();
                }
            }
        });

        find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A non-empty list means a numbered full form matched several words, and the user
                // picks one from a popup. Otherwise the full form matched as a whole and
                // singleWordId opens directly.
                if (wordsInDictionary != null && !wordsInDictionary.isEmpty()) {

                    PopupMenu popup = new PopupMenu(view.getContext(), view);

                    for (int i = 0; i < wordsInDictionary.size(); i++) {
                        String wordInDictionary = wordsInDictionary.get(i);
                        // Each word's row id becomes the menu item id so the click handler can
                        // recover it; the id passes through an int, so a row id above
                        // Integer.MAX_VALUE makes parseInt throw NumberFormatException.
                        popup.getMenu().add(Menu.NONE, Integer.parseInt(String.valueOf(multipleWordIds.get(i))), Menu.NONE, wordInDictionary);
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            Log.e("MenuItemId", String.valueOf(item.getItemId()));

                            // The int item id widens back to the long row id that ActivityViewWord
                            // reads from the "id" extra.
                            long id = item.getItemId();
                            Intent intent = new Intent(ActivityViewAbbrev.this, ActivityViewWord.class);
                            // A non-empty source makes the word screen hide its footer, since this
                            // launch carries no list position.
                            intent.putExtra("source", "abbrev");
                            intent.putExtra("id", id);
                            startActivity(intent);
                            return false;
                        }
                    });

                    popup.show();

                } else {
                    Intent intent = new Intent(ActivityViewAbbrev.this, ActivityViewWord.class);
                    intent.putExtra("source", "abbrev");
                    intent.putExtra("id", singleWordId);
                    startActivity(intent);
                }
            }
        });

        moreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Spaces become '+' to form the search query, e.g. "Angle of attack" becomes
                // "Angle+of+attack".
                String query = fullForm.getText().toString().replaceAll(" ", "+");
                Dictionary.searchGoogle(view.getContext(), query);
            }
        });

        previousIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Neighbour ids come from the static list view in FragmentAbbrev, so this needs
                // that list to still hold its items at the same positions.
                Dictionary.viewPrevious(ActivityViewAbbrev.this,"abbrev", listItemPosition - 1, FragmentAbbrev.lv.getItemIdAtPosition(listItemPosition - 1));
            }
        });
        nextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dictionary.viewNext(ActivityViewAbbrev.this,"abbrev", listItemPosition + 1, FragmentAbbrev.lv.getItemIdAtPosition(listItemPosition + 1));
            }
        });
    }

    private void init() {

        // The row is fetched afresh on every call rather than cached, so bookmark changes made
        // here or on other screens show up.
        Cursor abbrevCursor = database.fetchAbbrev(listItemIdAtPosition);
        // A more_info value of 0 hides both the find and web-search links, whatever onCreate
        // chose.
        int more_info = abbrevCursor.getInt(abbrevCursor.getColumnIndexOrThrow("more_info"));
        if (more_info == 0) {
            moreInfo.setVisibility(View.GONE );
            find.setVisibility(View.GONE);
        }

        isBookmarked = Dictionary.checkIfBookmarked(abbrevCursor);

        Dictionary.setDictionaryItemValues(this, "abbrev", abbrevCursor, prefs, toolbar, id, abbrev, fullForm, isBookmarked, bookmarkIcon);
        // The cursor is closed only after setDictionaryItemValues has finished reading from it.
        abbrevCursor.close();
    }

    @Override
    public void onResume() {
        super.onResume();

        init();
    }

    @Override
    public void finish() {

        // The same preference key is used by ActivityViewWord, so closes of either screen add to
        // one counter.
        int currentViewCount = prefs.getInt(AppConstants.PREFS_NEXT_AD_COUNT, 0);

        //Check interstitial ad and display if loaded
        if (app.mInterstitialAd != null) {
            // At or above the threshold the ad shows and the counter restarts at 0; below it the
            // count grows by one. With no ad loaded, the counter is left unchanged.
            if (currentViewCount >= AppConstants.PREFS_SHOW_INTERSTITIAL_AD_THESHOLD) {
                // The listener calls finish again after the ad is dismissed; that call reads the
                // count already reset to 0.
                app.setFullScreenAdDismissedListener(new App.OnFullScreenAdDismissedListener() {
                    @Override
                    public void OnFullScreenAdDismissed() {
                        finish();
                    }
                });
                app.mInterstitialAd.show(this);
                editor.putInt(AppConstants.PREFS_NEXT_AD_COUNT, 0);
            } else {
                currentViewCount++;
                editor.putInt(AppConstants.PREFS_NEXT_AD_COUNT, currentViewCount);
            }
            // commit writes synchronously, so the new count is stored before the activity closes.
            editor.commit();
        } else {
            Log.e("TAG", "The interstitial wasn't loaded yet.");
        }

        Log.e("Close Count", String.valueOf(currentViewCount));

        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_view_word, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();

        } else if (item.getItemId() == R.id.action_contribute) {
            Intent intent = new Intent(this, WordAndAbbreviation.class);
            intent.putExtra("type", "abbrev");
            startActivity(intent);

        } else if (item.getItemId() == R.id.action_adjust_font) {
            Dictionary.adjustFont("abbrev", this, prefs, abbrev, fullForm);

        }  else if (item.getItemId() == R.id.action_remove_ads) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(AppConstants.PRO_URL)));
        }

        // Handled items still return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    private boolean isFullFormInDictionary(long id) {

        Cursor abbrevCursor = database.fetchAbbrev(id);
        abbrevCursor.moveToFirst();
        String full = abbrevCursor.getString(abbrevCursor.getColumnIndexOrThrow("full"));
        abbrevCursor.close();
        // Removes the two-character sequence backslash-n stored in the text, so these markers end
        // up neither inside segments nor in the whole-string lookup.
        full = full.replaceAll("\\\\n", "");

        //A numbered full form ("1. ... 2. ...") is split into its separate words
        if (full.contains("1.")) {

            // Each match is a digit and a dot, repeated. "1. Lift 2. Drag" gives ["", " Lift ",
            // " Drag"].
            String[] words = full.split("([0-9]\\.)+");
            // Starts at 1 because piece 0 is the text before the first number, empty in the usual
            // case.
            for (int i = 1; i < words.length; i++) {
                // Only one leading and one trailing space are removed, e.g. " Lift " becomes
                // "Lift".
                if (words[i].startsWith(" ")) {
                    words[i] = words[i].substring(1);
                }
                if (words[i].endsWith(" ")) {
                    words[i] = words[i].substring(0, words[i].length() - 1);
                }

                Log.e("Word", words[i]);
                segmentedWords.add(words[i]);
            }
        }

        // segmentedWords is never null here; whether it is empty decides between per-segment
        // lookup and whole-string lookup.
        if (segmentedWords != null && !segmentedWords.isEmpty()) {
            for (int i = 0; i < segmentedWords.size(); i++) {

                String word = segmentedWords.get(i);
                Log.e("Word", word);
                Cursor wordsCursor = database.fetchWord(word);
                // Only segments found as word entries are kept, each paired with its row id; the
                // method returns true when at least one matched.
                if (wordsCursor.getCount() != 0) {
                    wordsInDictionary.add(word);
                    multipleWordIds.add(wordsCursor.getLong(wordsCursor.getColumnIndex("_id")));
                }
                wordsCursor.close();
            }

            if (wordsInDictionary != null && !wordsInDictionary.isEmpty()) {
                return true;
            } else {
                return false;
            }

        } else {
            // Without numbering, the whole cleaned full form must match a word entry, and its row
            // id is kept for the find link.
            Cursor wordsCursor = database.fetchWord(full);
            if (wordsCursor.getCount() == 0) {
                wordsCursor.close();
                return false;
            }
            else {
                singleWordId = wordsCursor.getLong(wordsCursor.getColumnIndex("_id"));
                wordsCursor.close();
                return true;
            }
        }

    }
}
