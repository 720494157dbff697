package com.lanlano.aviationdictionary.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.lanlano.aviationdictionary.ActivityViewAbbrev;
import com.lanlano.aviationdictionary.ActivityViewWord;
import com.lanlano.aviationdictionary.R;
import com.lanlano.aviationdictionary.adapters.AbbreviationsAdapter;
import com.lanlano.aviationdictionary.adapters.WordsAdapter;
import com.lanlano.aviationdictionary.contribute.WordAndAbbreviation;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.settings.DefinitionFontSize;
import com.lanlano.aviationdictionary.settings.WordFontSize;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Static helpers shared by the word and abbreviation screens and lists. type is always "word" or
 * "abbrev"; any other value is treated as "abbrev".
 */
public final class Dictionary {

    /**
     * Same pattern UpdateDatabaseService uses to parse the stored "last_db_check" stamp.
     */
    private static final String TIME_STAMP_FORMAT = "dd-MM-yyyy 'at' hh:mm a";
    private static final int MAX_FONT_SIZE = 40;

    /**
     * In a word's text: a line made only of "<part of speech>:" (e.g. "Noun:"), or a leading
     * "Example:", "NOTE:", "COMMENT:" or "Abbreviation -" label.
     */
    private static final Pattern WORD_LABELS = Pattern.compile(
            "(?m)^[^\\n:]{1,30}:$|^(Example:|NOTE:|COMMENT:|Abbreviation -)");
    /**
     * In an abbreviation's full form: the "1." that starts each numbered meaning.
     */
    private static final Pattern ABBREV_LABELS = Pattern.compile("(?m)^\\d+\\.");

    private Dictionary() {
    }

    /**
     * Gives every title TextView of the toolbar the light face, including the ones the toolbar
     * creates later (e.g. a subtitle set after this call).
     */
    public static void customiseToolbarFont(Activity activity, Toolbar toolbar) {
        final Typeface light = Typeface.create("sans-serif-light", Typeface.NORMAL);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView)
                ((TextView) toolbar.getChildAt(i)).setTypeface(light);
        }
        toolbar.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof TextView)
                    ((TextView) child).setTypeface(light);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        if (toolbar.getParent() instanceof CollapsingToolbarLayout) {
            CollapsingToolbarLayout collapsing = (CollapsingToolbarLayout) toolbar.getParent();
            collapsing.setCollapsedTitleTypeface(light);
            collapsing.setExpandedTitleTypeface(light);
        }
    }

    /**
     * Reads the "bookmark" column of the row the cursor is on. An empty cursor is not bookmarked.
     * The cursor is neither moved nor closed.
     */
    public static boolean checkIfBookmarked(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0)
            return false;
        return cursor.getInt(cursor.getColumnIndexOrThrow(DictionaryDatabase.KEY_BOOKMARK)) == 1;
    }

    /**
     * Shows the word or abbreviation row of the cursor with the stored font sizes and the bookmark
     * state, and records the view for the recent list.
     */
    public static void setDictionaryItemValues(Activity activity, String type, Cursor cursor, SharedPreferences prefs,
                                               Toolbar toolbar, TextView idView, TextView titleView, TextView bodyView,
                                               boolean isBookmarked, ImageView bookmarkIcon) {
        if (cursor == null || !cursor.moveToFirst())
            return;

        boolean isWord = "word".equals(type);
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(DictionaryDatabase.KEY_ROWID));
        String title = cursor.getString(cursor.getColumnIndexOrThrow(isWord ? DictionaryDatabase.KEY_WORD : DictionaryDatabase.KEY_ABBREVIATION));
        String body = cursor.getString(cursor.getColumnIndexOrThrow(isWord ? DictionaryDatabase.KEY_DEFINITION : DictionaryDatabase.KEY_FULL_FORM));

        // Through the activity, so the title is not replaced by the activity label after onCreate.
        activity.setTitle(isWord ? "Word" : "Abbreviation");
        customiseToolbarFont(activity, toolbar);

        // Same "0x" + decimal id form as ActivityReportAnError.
        idView.setText("0x" + id);
        titleView.setText(title);
        bodyView.setText(formatText(type, body));
        titleView.setTextSize(prefs.getInt(AppConstants.PREFS_WORD_FONT_SIZE, WordFontSize.DEFAULT_VALUE));
        bodyView.setTextSize(prefs.getInt(AppConstants.PREFS_DEFINITION_FONT_SIZE, DefinitionFontSize.DEFAULT_VALUE));

        // The lists' "bookmarked" star, or the empty star of the favourites button.
        bookmarkIcon.setImageResource(isBookmarked ? R.drawable.ic_star_thin : R.drawable.ic_star_white);

        DictionaryDatabase database = new DictionaryDatabase(activity);
        database.updateLastChecked(isWord ? DictionaryDatabase.TABLE_WORDS : DictionaryDatabase.TABLE_ABBREVIATIONS, id);
        database.close();
    }

    /**
     * Shows "n of N": the entry's place in the whole alphabetical list and the list's size.
     */
    public static void setNumber(String type, DictionaryDatabase database, long id, TextView numberView) {
        Cursor all = "word".equals(type) ? database.fetchAllWords() : database.fetchAllAbbreviations();
        int number = 0;
        int idColumn = all.getColumnIndexOrThrow(DictionaryDatabase.KEY_ROWID);
        while (all.moveToNext()) {
            if (all.getLong(idColumn) == id) {
                number = all.getPosition() + 1;
                break;
            }
        }
        numberView.setText(number + " of " + all.getCount());
        all.close();
    }

    /**
     * Hides "previous" on the first position and "next" on the last one.
     */
    public static void setArrows(int position, int lastIndex, View previous, View next) {
        previous.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        next.setVisibility(position < lastIndex ? View.VISIBLE : View.INVISIBLE);
    }

    public static void viewPrevious(Activity current, String type, int newPosition, long newId) {
        viewAdjacent(current, type, newPosition, newId);
    }

    public static void viewNext(Activity current, String type, int newPosition, long newId) {
        viewAdjacent(current, type, newPosition, newId);
    }

    /**
     * Replaces the current entry screen by the one for the neighbouring list row. No "source" extra
     * is sent, so the new screen keeps its footer and arrows.
     */
    private static void viewAdjacent(Activity current, String type, int newPosition, long newId) {
        Intent intent = new Intent(current, "word".equals(type) ? ActivityViewWord.class : ActivityViewAbbrev.class);
        intent.putExtra("position", newPosition);
        intent.putExtra("totalListItems", current.getIntent().getIntExtra("totalListItems", 0));
        intent.putExtra("id", newId);
        current.startActivity(intent);
        current.finish();
    }

    public static void addToBookmarks(String type, DictionaryDatabase database, long id, View anchor) {
        changeBookmark(type, true, database, id, anchor, null, false);
    }

    public static void removeFromBookmarks(String type, DictionaryDatabase database, long id, View anchor) {
        changeBookmark(type, false, database, id, anchor, null, false);
    }

    /**
     * Bookmarks a word from the dictionary list and redraws its star. With undoable the message
     * offers UNDO.
     */
    public static void addToBookmarksFromList(DictionaryDatabase database, long id, StickyListHeadersListView lv,
                                              WordsAdapter adapter, boolean undoable) {
        changeBookmark("word", true, database, id, lv, refresher(adapter), undoable);
    }

    public static void removeFromBookmarksFromList(DictionaryDatabase database, long id, StickyListHeadersListView lv,
                                                   WordsAdapter adapter, boolean undoable) {
        changeBookmark("word", false, database, id, lv, refresher(adapter), undoable);
    }

    public static void addToBookmarksFromList(DictionaryDatabase database, long id, ListView lv,
                                              AbbreviationsAdapter adapter, boolean undoable) {
        changeBookmark("abbrev", true, database, id, lv, refresher(adapter), undoable);
    }

    public static void removeFromBookmarksFromList(DictionaryDatabase database, long id, ListView lv,
                                                   AbbreviationsAdapter adapter, boolean undoable) {
        changeBookmark("abbrev", false, database, id, lv, refresher(adapter), undoable);
    }

    /**
     * Re-runs the adapter's current query, so a search filter in force is kept.
     */
    private static Runnable refresher(final WordsAdapter adapter) {
        return new Runnable() {
            @Override
            public void run() {
                adapter.getCursor().requery();
                adapter.notifyDataSetChanged();
            }
        };
    }

    private static Runnable refresher(final AbbreviationsAdapter adapter) {
        return new Runnable() {
            @Override
            public void run() {
                adapter.getCursor().requery();
                adapter.notifyDataSetChanged();
            }
        };
    }

    private static boolean setBookmark(String type, boolean add, DictionaryDatabase database, long id) {
        if ("word".equals(type))
            return add ? database.addWordToBookmarks(id) : database.deleteWordFromBookmarks(id);
        return add ? database.addAbbrevToBookmarks(id) : database.deleteAbbrevFromBookmarks(id);
    }

    /**
     * Adds or removes the bookmark, refreshes the list when one is given, and reports the result
     * with a green (added) or red (removed) Snackbar, or a toast on failure.
     */
    private static void changeBookmark(final String type, final boolean add, final DictionaryDatabase database,
                                       final long id, View anchor, final Runnable refresh, boolean undoable) {
        if (!setBookmark(type, add, database, id)) {
            Toast.makeText(anchor.getContext(), add ? "Error - Failed to add to Bookmarks"
                    : "Error - Failed to remove from Bookmarks", Toast.LENGTH_SHORT).show();
            return;
        }
        if (refresh != null)
            refresh.run();

        Snackbar snackbar = Snackbar.make(anchor, add ? "Added to Bookmarks" : "Removed from Bookmarks", Snackbar.LENGTH_LONG);
        if (undoable) {
            snackbar.setAction("UNDO", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (setBookmark(type, !add, database, id)) {
                        if (refresh != null)
                            refresh.run();
                        Snackbar restored = Snackbar.make(view, "RESTORED", Snackbar.LENGTH_SHORT);
                        styleSnackBar(restored, !add);
                        restored.show();
                    } else {
                        Toast.makeText(view.getContext(), "Error - Failed to restore bookmark", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        styleSnackBar(snackbar, add);
        snackbar.show();
    }

    private static void styleSnackBar(Snackbar snackbar, boolean added) {
        Context context = snackbar.getContext();
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.white));
        View view = snackbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(context, added ? R.color.green : R.color.red));
        TextView text = view.findViewById(R.id.snackbar_text);
        text.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        text.setTextColor(ContextCompat.getColor(context, R.color.white));
    }

    /**
     * Sends the term and its text through the share chooser.
     */
    public static void share(Context context, String title, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + text);
        context.startActivity(Intent.createChooser(send, "Share via"));
    }

    /**
     * Opens a web search. The query arrives with spaces already turned into '+'.
     */
    public static void searchGoogle(Context context, String query) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=" + query)));
    }

    /**
     * Two sliders for the title and body sizes. The views follow the sliders at once; Ok stores the
     * sizes under the keys the settings screen uses, Cancel puts the old sizes back.
     */
    public static void adjustFont(String type, Activity activity, final SharedPreferences prefs,
                                  final TextView title, final TextView body) {
        boolean isWord = "word".equals(type);
        final int oldTitleSize = prefs.getInt(AppConstants.PREFS_WORD_FONT_SIZE, WordFontSize.DEFAULT_VALUE);
        final int oldBodySize = prefs.getInt(AppConstants.PREFS_DEFINITION_FONT_SIZE, DefinitionFontSize.DEFAULT_VALUE);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        final SeekBar titleBar = addFontSizeRow(layout, isWord ? "Word" : "Abbreviation", oldTitleSize, title);
        final SeekBar bodyBar = addFontSizeRow(layout, isWord ? "Definition" : "Full-Form/Meaning", oldBodySize, body);

        new AlertDialog.Builder(activity)
                .setTitle("Adjust Font Size")
                .setView(layout)
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        title.setTextSize(oldTitleSize);
                        body.setTextSize(oldBodySize);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit()
                                .putInt(AppConstants.PREFS_WORD_FONT_SIZE, titleBar.getProgress())
                                .putInt(AppConstants.PREFS_DEFINITION_FONT_SIZE, bodyBar.getProgress())
                                .commit();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private static SeekBar addFontSizeRow(LinearLayout layout, final String label, int size, final TextView target) {
        final TextView labelView = new TextView(layout.getContext());
        labelView.setText(label + ": " + size);
        SeekBar seekBar = new SeekBar(layout.getContext());
        seekBar.setMax(MAX_FONT_SIZE);
        seekBar.setProgress(size);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The same lower limit as the settings dialogs.
                if (progress < WordFontSize.MIN_VALUE) {
                    bar.setProgress(WordFontSize.MIN_VALUE);
                    return;
                }
                labelView.setText(label + ": " + progress);
                target.setTextSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        layout.addView(labelView);
        layout.addView(seekBar);
        return seekBar;
    }

    /**
     * Explains what a pro user gets and links to the pro app's store page. It unlocks nothing.
     */
    public static void showGoProDialog(final Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle("Go Pro")
                .setMessage(message)
                .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Get Pro", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.PRO_URL)));
                    }
                })
                .show();
    }

    /**
     * Asks whether a word or an abbreviation is contributed, then opens the contribution screen
     * with that "type".
     */
    public static void showWhichContributionDialog(final Activity activity) {
        final String[] types = {"word", "abbrev"};
        new AlertDialog.Builder(activity)
                .setTitle("What would you like to contribute?")
                .setItems(new String[]{"Word", "Abbreviation"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, WordAndAbbreviation.class);
                        intent.putExtra("type", types[which]);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Display text of a definition or full form: the two-character "\n" stored in the database
     * becomes a line break and trailing line breaks are dropped. A word's part-of-speech lines and
     * Example/NOTE/COMMENT/Abbreviation labels, and an abbreviation's meaning numbers, are bold.
     */
    public static CharSequence formatText(String type, String text) {
        if (text == null)
            return "";
        String plain = text.replace("\\n", "\n").replace("\r\n", "\n");
        int end = plain.length();
        while (end > 0 && Character.isWhitespace(plain.charAt(end - 1)))
            end--;
        SpannableStringBuilder formatted = new SpannableStringBuilder(plain.substring(0, end));
        Matcher matcher = ("word".equals(type) ? WORD_LABELS : ABBREV_LABELS).matcher(formatted);
        while (matcher.find()) {
            formatted.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return formatted;
    }

    /**
     * Now, in the form UpdateDatabaseService parses back from "last_db_check".
     */
    public static String getCurrentTimeStamp() {
        return new SimpleDateFormat(TIME_STAMP_FORMAT).format(new Date());
    }

    /**
     * The Extras screens' close counter in "next_ad_count": while an interstitial is loaded, every
     * fifth counted close shows it, and its dismissal calls the screen's finish() again.
     */
    public static void countCloseForInterstitial(final Activity activity, App app, SharedPreferences prefs) {
        if (app.mInterstitialAd == null) return;
        int count = prefs.getInt(AppConstants.PREFS_NEXT_AD_COUNT, 0);
        if (count >= AppConstants.PREFS_SHOW_INTERSTITIAL_AD_THESHOLD) {
            app.setFullScreenAdDismissedListener(new App.OnFullScreenAdDismissedListener() {
                @Override
                public void OnFullScreenAdDismissed() {
                    activity.finish();
                }
            });
            app.mInterstitialAd.show(activity);
            count = -1;
        }
        prefs.edit().putInt(AppConstants.PREFS_NEXT_AD_COUNT, count + 1).commit();
    }
}
