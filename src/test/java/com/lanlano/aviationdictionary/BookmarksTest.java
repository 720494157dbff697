/*
 * Each test starts a fresh MainActivity and switches its bottom navigation. It bookmarks or opens
 * rows of the word and abbreviation lists using WordsTest's helpers. It then checks the Bookmarks
 * screen's two pages, the recent-items screen and the database. The newest-first orders the tests
 * expect depend on the 2 ms pause before each bookmark or view. The last test lowers the stored
 * database version so that the next start replaces the database, and then checks which bookmarks
 * come back.
 */
package com.lanlano.aviationdictionary;

import static com.lanlano.aviationdictionary.WordsTest.longPress;
import static com.lanlano.aviationdictionary.WordsTest.starred;
import static com.lanlano.aviationdictionary.WordsTest.tap;
import static com.lanlano.aviationdictionary.WordsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The bookmark tabs, the recent items and the bookmarks' survival of a forced upgrade. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    /**
     * The controller is kept so that tests can recreate, pause and resume the same activity.
     */
    private ActivityController<MainActivity> started;
    private MainActivity main;

    @Before
    public void startMain() {
        started = Robolectric.buildActivity(MainActivity.class).setup();
        main = started.get();
        Screens.idle();
    }

    private void show(int navigationId) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(navigationId);
        Screens.idle();
    }

    /** Bookmarks a row of the shown list from its long-press menu; each a little later than the last. */
    private void bookmark(ListView lv, int position) throws InterruptedException {
        Thread.sleep(2);
        // Chooses menu item 0 of the row's long-press menu. On a row that is already bookmarked,
        // the same call removes the bookmark, as the upgrade test relies on.
        longPress(lv, position, 0);
    }

    /** Opens a row's screen, a little later than the last one viewed. */
    private void view(ListView lv, int position) throws Exception {
        Thread.sleep(2);
        tap(lv, position);
        Screens.next(main);
    }

    private View page(int index) {
        // The Bookmarks screen holds its pages as child fragments of the fragment in
        // R.id.container. Index 0 selects the FragmentBookmarks_Words page, and any other index
        // selects the first page that is not the words page.
        Fragment bookmarks = main.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment page : bookmarks.getChildFragmentManager().getFragments()) {
            if ((index == 0) == (page instanceof FragmentBookmarks_Words)) return page.getView();
        }
        throw new AssertionError("no page " + index);
    }

    private static List<String> rows(View page) {
        ListView lv = page.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        // Reads adapter items rather than laid-out children. A list that is not visible, such as
        // when the empty view shows, yields an empty result without touching its adapter.
        for (int i = 0; lv.getVisibility() == View.VISIBLE && i < lv.getAdapter().getCount(); i++) rows.add(text(lv, i));
        return rows;
    }

    private void sort(int order) {
        shadowOf(main).clickMenuItem(R.id.action_sort);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.RadioButton) shadowOf(dialog).getView().findViewById(order)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    private void menuAndYes(Activity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    @Test
    public void bookmarkTabsSortSearchRemoveUndoAndClear() throws Exception {
        // Word rows 0 and 27 are bookmarked, then abbreviation row 2. The default word order puts
        // the later bookmark, Yaw, first.
        ListView words = FragmentDictionary.lv.getWrappedList();
        bookmark(words, 0);
        bookmark(words, 27);
        show(R.id.nav_abbreviations);
        bookmark(FragmentAbbrev.lv, 2);
        show(R.id.nav_bookmarks);
        assertEquals("Bookmarks", main.getSupportActionBar().getTitle());

        assertEquals(List.of("Yaw", "Above Ground Level"), rows(page(0)));
        assertEquals(List.of("ATC"), rows(page(1)));
        sort(R.id.order_az);
        assertEquals(List.of("Above Ground Level", "Yaw"), rows(page(0)));
        // The A–Z choice is stored as "az" under "bookmark_words_order".
        assertEquals("az", android.preference.PreferenceManager.getDefaultSharedPreferences(main).getString("bookmark_words_order", ""));
        // Searching filters the words page, and an empty search restores the full list.
        WordsTest.search(main, "ya");
        assertEquals(List.of("Yaw"), rows(page(0)));
        WordsTest.search(main, "");

        ListView list = page(0).findViewById(R.id.list);
        // Builds row 0, Above Ground Level after the A–Z sort, through the adapter and presses its
        // remove button. UNDO must bring the row back to its sorted place.
        list.getAdapter().getView(0, null, list).findViewById(R.id.remove).performClick();
        Screens.idle();
        assertEquals(List.of("Yaw"), rows(page(0)));
        Screens.click(main, "UNDO");
        assertEquals(List.of("Above Ground Level", "Yaw"), rows(page(0)));

        tap(list, 1);
        ActivityViewWord view = Screens.next(main);
        // Opening a word from Bookmarks passes the source "bookmarks", and the word screen then
        // hides its footer.
        assertEquals("bookmarks", view.getIntent().getStringExtra("source"));
        assertEquals(View.GONE, view.findViewById(R.id.footer).getVisibility());

        // Clear all empties both pages, and the abbreviations page shows its empty view.
        menuAndYes(main, R.id.action_clear_all);
        assertEquals(List.of(), rows(page(0)));
        assertEquals(List.of(), rows(page(1)));
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void clearingOneTabLeavesTheOther() throws Exception {
        bookmark(FragmentDictionary.lv.getWrappedList(), 1);
        show(R.id.nav_abbreviations);
        bookmark(FragmentAbbrev.lv, 0);
        show(R.id.nav_bookmarks);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        Screens.idle();
        // With page 1 current, action_clear empties only the abbreviations page, so the bookmarked
        // word Aileron stays.
        menuAndYes(main, R.id.action_clear);
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.emptyView).getVisibility());
        assertEquals(List.of("Aileron"), rows(page(0)));
    }

    @Test
    public void bookmarksTitleStaysAfterRecreation() {
        show(R.id.nav_bookmarks);
        // Recreating the activity while Bookmarks is selected must keep the action-bar title.
        started.recreate();
        Screens.idle();
        assertEquals("Bookmarks", started.get().getSupportActionBar().getTitle());
    }

    @Test
    public void aWordBookmarkedWhileTheWordsPageIsEmptyShowsOnResume() throws Exception {
        show(R.id.nav_abbreviations);
        // Only an abbreviation is bookmarked, so the words page opens on its empty view.
        bookmark(FragmentAbbrev.lv, 3);
        show(R.id.nav_bookmarks);
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.emptyView).getVisibility());
        // ATIS, "Find in the dictionary", bookmark the word, back twice
        new DictionaryDatabase(main).addWordToBookmarks(8);
        // Pausing and resuming makes the words page reload, and the word added straight to the
        // database now shows.
        started.pause().resume();
        assertEquals(List.of("Automatic Terminal Information Service"), rows(page(0)));
    }

    @Test
    public void recentShowsViewedItemsNewestFirst() throws Exception {
        ListView words = FragmentDictionary.lv.getWrappedList();
        // Words 4 and 1 are viewed, then abbreviation 3. The recent list shows them newest first:
        // ATIS, Aileron, Altimeter.
        view(words, 4);
        view(words, 1);
        show(R.id.nav_abbreviations);
        view(FragmentAbbrev.lv, 3);
        shadowOf(main).clickMenuItem(R.id.action_recent);
        Activity recent = Screens.next(main);
        ListView list = recent.findViewById(R.id.list);
        assertEquals(List.of("ATIS", "Aileron", "Altimeter"), rows(recent.getWindow().getDecorView()));

        // Deletes the middle item through its adapter-built view. UNDO restores it in its original
        // place.
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete).performClick();
        Screens.idle();
        assertEquals(List.of("ATIS", "Altimeter"), rows(recent.getWindow().getDecorView()));
        Screens.click(recent, "UNDO");
        assertEquals(List.of("ATIS", "Aileron", "Altimeter"), rows(recent.getWindow().getDecorView()));

        tap(list, 0);
        ActivityViewAbbrev atis = Screens.next(recent);
        assertEquals("ATIS", ((TextView) atis.findViewById(R.id.abbreviation)).getText().toString());
        // An abbreviation opened from the recent list hides its footer, as a word opened from
        // Bookmarks does.
        assertEquals(View.GONE, atis.findViewById(R.id.footer).getVisibility());

        menuAndYes(recent, R.id.action_clear_all);
        assertEquals(View.VISIBLE, recent.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void bookmarksSurviveTheForcedUpgrade() throws Exception {
        ListView words = FragmentDictionary.lv.getWrappedList();
        // Bookmarks words 0 and 27, views word 5 so a recent item exists, bookmarks abbreviation
        // 0, then removes word 0's bookmark.
        bookmark(words, 0);
        bookmark(words, 27);
        view(words, 5);
        show(R.id.nav_abbreviations);
        bookmark(FragmentAbbrev.lv, 0);
        // Word 1 and abbreviation 1 share an id: removing the word's bookmark keeps the other's copy.
        show(R.id.nav_dictionary);
        longPress(FragmentDictionary.lv.getWrappedList(), 0, 0);

        // What a raised DATABASE_VERSION does: the installed file is older, so the asset replaces it.
        SQLiteDatabase installed = SQLiteDatabase.openDatabase(main.getDatabasePath(DictionaryDatabase.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Marks the installed database as one version older than DATABASE_VERSION, so the next
        // open treats it as out of date.
        installed.setVersion(DictionaryDatabase.DATABASE_VERSION - 1);
        installed.close();

        // A newly built MainActivity opens the database again. The list fields are fetched anew
        // because the earlier ones belonged to the first activity.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idle();
        words = FragmentDictionary.lv.getWrappedList();
        // Word 0 stays unbookmarked and word 27 keeps its bookmark. Recent items come back empty,
        // while abbreviation 0 keeps its bookmark even though word 0, which shares its id, lost
        // its own.
        assertFalse(starred(words, 0));
        assertTrue(starred(words, 27));
        assertEquals(0, new DictionaryDatabase(main).fetchAllRecentItems().getCount());
        show(R.id.nav_abbreviations);
        assertTrue(starred(FragmentAbbrev.lv, 0));
    }
}
