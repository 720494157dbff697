package com.lanlano.aviationdictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

/** The words and abbreviations lists and their screens, run from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WordsTest {

    private MainActivity main;

    @Before
    public void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idle();
    }

    static void search(MainActivity main, String text) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(text, false);
        Screens.idle();
    }

    static View row(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    static String text(ListView lv, int position) {
        return ((TextView) row(lv, position).findViewById(R.id.text1)).getText().toString();
    }

    static boolean starred(ListView lv, int position) {
        return ((ImageView) row(lv, position).findViewById(R.id.bookmarkedIcon)).getDrawable() != null;
    }

    static void tap(ListView lv, int position) {
        lv.performItemClick(row(lv, position), position, lv.getAdapter().getItemId(position));
        Screens.idle();
    }

    /** Long-presses a shown row and picks an item of its context menu. */
    static void longPress(ListView lv, int position, int menuItem) {
        lv.setSelection(position);
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 2000);
        lv.getChildAt(position - lv.getFirstVisiblePosition()).performLongClick();
        Screens.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menuItem);
        Screens.idle();
    }

    private ListView words() {
        return FragmentDictionary.lv.getWrappedList();
    }

    private <T extends android.app.Activity> T open(ListView lv, int position) throws Exception {
        tap(lv, position);
        return Screens.next(main);
    }

    private static String shown(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int starOf(android.app.Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.bookmark)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void wordsListSearchesBookmarksAndOpens() throws Exception {
        assertEquals("Alpha", ((TextView) FragmentDictionary.lv.getAdapter().getHeaderView(0, null, words()).findViewById(R.id.text)).getText());
        search(main, "alt");
        assertEquals(4, words().getCount());
        for (int i = 0; i < 4; i++) assertTrue(text(words(), i).toLowerCase().contains("alt"));
        // Fast scroll's "T" (section 20 of " A-Z") is the fourth row of the results.
        assertEquals(3, ((SectionIndexer) FragmentDictionary.lv.getAdapter()).getPositionForSection(20));

        longPress(words(), 1, 0);
        assertTrue(starred(words(), 1));
        assertEquals(4, words().getCount());
        Screens.click(main, "UNDO");
        assertFalse(starred(words(), 1));
        longPress(words(), 1, 1);
        assertEquals("https://www.google.com/search?q=Altimeter", shadowOf(main).getNextStartedActivity().getDataString());

        ActivityViewWord view = open(words(), 2);
        assertEquals("Altitude", shown(view, R.id.word));
        assertEquals(2, view.getIntent().getIntExtra("position", -1));
        assertEquals(4, view.getIntent().getIntExtra("totalListItems", -1));

        search(main, "");
        assertEquals(28, words().getCount());
        shadowOf(main).clickMenuItem(R.id.action_contribute);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent contribute = shadowOf(main).getNextStartedActivity();
        assertEquals("com.lanlano.aviationdictionary.contribute.WordAndAbbreviation", contribute.getComponent().getClassName());
        assertEquals("word", contribute.getStringExtra("type"));
    }

    @Test
    public void aChangedWordReadsBackOnTheSameDatabase() {
        DictionaryDatabase db = new DictionaryDatabase(main);
        assertTrue(db.updateWord(12, "Flaps"));
        assertTrue(db.updateDefinition(12, "Hinged trailing-edge surfaces."));
        assertEquals("Flaps", db.fetchWord(12).getString(1));
    }

    @Test
    public void headersFollowTheStylePrefs() {
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("section_header_style", 1)
                .putInt("section_header_text_type", 1).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idle();
        TextView header = FragmentDictionary.lv.getAdapter().getHeaderView(0, null, words()).findViewById(R.id.text);
        assertEquals("A", header.getText());
        assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT, header.getLayoutParams().width);
    }

    @Test
    public void abbreviationsListSearchesBookmarksAndOpens() throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_abbreviations);
        Screens.idle();
        assertEquals("Abbreviations", main.getSupportActionBar().getTitle());
        search(main, "ta");
        assertEquals(4, FragmentAbbrev.lv.getCount());
        longPress(FragmentAbbrev.lv, 2, 0);
        assertEquals("TA", text(FragmentAbbrev.lv, 2));
        assertTrue(starred(FragmentAbbrev.lv, 2));
        search(main, "");
        assertEquals(16, FragmentAbbrev.lv.getCount());
        ActivityViewAbbrev view = open(FragmentAbbrev.lv, 0);
        assertEquals("AGL", shown(view, R.id.abbreviation));
        assertEquals("1 of 16", shown(view, R.id.wordNumber));
    }

    @Test
    public void viewWordStepsAcrossTheListAndBookmarksSpeaksShares() throws Exception {
        search(main, "alt");
        ActivityViewWord view = open(words(), 0);
        assertEquals("Alternate Airport", shown(view, R.id.word));
        assertEquals("0x4", shown(view, R.id.id));
        assertEquals("4 of 28", shown(view, R.id.wordNumber));
        assertEquals(View.INVISIBLE, view.findViewById(R.id.previousContainer).getVisibility());
        assertEquals(R.drawable.ic_star_white, starOf(view));

        view.findViewById(R.id.bookmark).performClick();
        Screens.idle();
        assertEquals(R.drawable.ic_star_thin, starOf(view));
        assertTrue(Screens.withText(view.getWindow().getDecorView(), "Added to Bookmarks") != null);

        view.findViewById(R.id.mic).performClick();
        assertEquals("Alternate Airport", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        view.findViewById(R.id.share).performClick();
        Intent share = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Alternate Airport\n\n"));

        for (int i = 0; i < 3; i++) {
            view.findViewById(R.id.next).performClick();
            assertTrue(view.isFinishing());
            view = Screens.next(view);
        }
        assertEquals("Transition Altitude", shown(view, R.id.word));
        assertEquals(View.INVISIBLE, view.findViewById(R.id.nextContainer).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.previousContainer).getVisibility());
        view.findViewById(R.id.previous).performClick();
        view = Screens.next(view);
        assertEquals("Altitude", shown(view, R.id.word));
        // Each close counts toward the interstitial; the fifth shows it and starts again.
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(view);
        assertEquals(4, prefs.getInt("next_ad_count", 0));
        shadowOf(view).clickMenuItem(android.R.id.home);
        assertEquals(0, prefs.getInt("next_ad_count", -1));

        main.getSupportFragmentManager().getFragments().get(0).onResume();
        assertTrue(starred(words(), 0));
    }

    @Test
    public void adjustFontStoresOnOkOnly() throws Exception {
        ActivityViewWord view = open(words(), 0);
        TextView word = view.findViewById(R.id.word);
        for (int button : new int[]{android.content.DialogInterface.BUTTON_NEGATIVE, android.content.DialogInterface.BUTTON_POSITIVE}) {
            shadowOf(view).clickMenuItem(R.id.action_adjust_font);
            android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            SeekBar bar = (SeekBar) ((android.view.ViewGroup) shadowOf(dialog).getView()).getChildAt(1);
            bar.setProgress(30);
            assertEquals(30, word.getTextSize() / view.getResources().getDisplayMetrics().scaledDensity, 0.01);
            dialog.getButton(button).performClick();
            Screens.idle();
        }
        assertEquals(30, PreferenceManager.getDefaultSharedPreferences(view).getInt("word", 0));
    }

    @Test
    public void tabsFillTheWidthAndARowOpensFromItsRightEnd() throws Exception {
        ViewGroup container = main.findViewById(R.id.container);
        for (int tab : new int[]{R.id.nav_extras, R.id.nav_links, R.id.nav_abbreviations}) {
            ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(tab);
            Screens.idle();
            assertEquals(container.getWidth(), container.getChildAt(0).getWidth());
        }
        View atc = FragmentAbbrev.lv.getChildAt(2);
        int[] at = new int[2];
        atc.getLocationInWindow(at);
        float x = container.getWidth() - 5, y = at[1] + atc.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("ATC", shown(Screens.next(main), R.id.abbreviation));
    }

    @Test
    public void abbreviationFindsItsWordsInTheDictionary() throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_abbreviations);
        Screens.idle();
        // AGL: its full form is one word, which opens without the list footer.
        ActivityViewAbbrev agl = open(FragmentAbbrev.lv, 0);
        Screens.click(agl, "Find in the dictionary");
        ActivityViewWord word = Screens.next(agl);
        assertEquals("Above Ground Level", shown(word, R.id.word));
        assertEquals(View.GONE, word.findViewById(R.id.footer).getVisibility());
        // TA: two numbered meanings, both words: a popup offers them.
        ActivityViewAbbrev ta = open(FragmentAbbrev.lv, 12);
        Screens.click(ta, "Find in the dictionary");
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        ListView choices = (ListView) popup.getContentView();
        assertEquals(2, choices.getCount());
        tap(choices, 1);
        assertEquals("Transition Altitude", shown(Screens.next(ta), R.id.word));
        // AMSL: no such word, so only the web search shows.
        ActivityViewAbbrev amsl = open(FragmentAbbrev.lv, 1);
        assertNull(Screens.withText(amsl.getWindow().getDecorView(), "Find in the dictionary"));
        Screens.click(amsl, "More information");
        assertEquals("https://www.google.com/search?q=Above+Mean+Sea+Level", shadowOf(amsl).getNextStartedActivity().getDataString());
    }
}
