/*
 * Robolectric tests for the Extras tab of MainActivity and the nine screens its rows open: row
 * titles and targets, the phonetic alphabet's speech, Morse sounds and scroll button, the
 * RecyclerView and ListView contents, the help and report menus, flag downloads, the sort order
 * and the interstitial close count. Most tests go through open(), which calls extras() to build a
 * fresh MainActivity, select the Extras tab and keep it in the main field, then taps a row and
 * passes that MainActivity to Screens.next for the screen to check. Rows of RecyclerViews are read
 * through row(), which binds a new ViewHolder directly rather than reading views laid out on
 * screen.
 */
package com.lanlano.aviationdictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanlano.aviationdictionary.utils.App;
import com.lanlano.aviationdictionary.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

    /**
     * Expected screen class for each Extras row in list order, so SCREENS[position] matches the
     * row at that position and the array length is the expected row count.
     */
    private static final Class<?>[] SCREENS = {ActivityPhoneticAlphabet.class, ActivityQCodes.class,
            ActivityStandardPhraseology.class, ActivityRegCodes.class, ActivityAirlines.class, ActivityAirports.class,
            ActivityMeasuresAndConversionFactors.class, ActivityVSpeeds.class, ActivityIntlDialingCodes.class};

    /**
     * Overwritten on every extras() call, so open() must read it right after extras() has set it,
     * before any other test step builds another MainActivity.
     */
    private MainActivity main;

    /** MainActivity with its Extras tab chosen. */
    private ListView extras() {
        // A new MainActivity per call means each open() starts from a fresh main screen, which the
        // sort test relies on when it opens the same row a second time.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_extras);
        Screens.idle();
        return main.findViewById(R.id.list);
    }

    /** Taps the Extras row and starts the screen it opens. */
    private <T extends Activity> T open(int position) throws Exception {
        ListView list = extras();
        // Passes the adapter's real row view, so any click handler that reads the clicked view
        // gets one.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return Screens.next(main);
    }

    /** The row the RecyclerView's adapter binds at the position. */
    private static View row(RecyclerView rv, int position) {
        // Creates and binds a holder outside any layout pass; each call returns a new view with
        // the data at that moment, so a test must call it again to see a change such as a new sort
        // order.
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void extrasRowsOpenTheirScreens() throws Exception {
        ListView list = extras();
        assertEquals("Extras", main.getSupportActionBar().getTitle());
        // Nine rows are expected, one per entry of SCREENS and titles.
        assertEquals(SCREENS.length, list.getCount());
        String[] titles = {"Phonetic Alphabet", "Q-Codes", "Standard Phraseology", "Aircraft Registration Prefixes",
                "Airlines", "Airports", "Measures & Conversion Factors", "V Speeds", "International Dialing Codes"};
        for (int position = 0; position < SCREENS.length; position++) {
            View row = list.getAdapter().getView(position, null, list);
            assertEquals(titles[position], text(row, R.id.title));
            assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
            // Each iteration clicks on the same main, and Screens.next(main) must give back the
            // screen started by this click for the class check to hold.
            list.performItemClick(row, position, position);
            Activity screen = Screens.next(main);
            assertEquals(SCREENS[position], screen.getClass());
        }
    }

    @Test
    public void phoneticAlphabetSpeaksTheWordAndPlaysTheMorseCode() throws Exception {
        // Registers Locale.UK as available in the TextToSpeech shadow before the screen is
        // created.
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        final ArrayList<DataSource> played = new ArrayList<>();
        // Every DataSource given to a player is recorded and reported as 250 ms long with no
        // preparation delay, so played.size() counts the sounds started and each one can finish
        // within a short idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(250, 0);
        });
        final ArrayList<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps each player's shadow so the end of the test can check all of them reached END.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityPhoneticAlphabet screen = open(0);
        // Opening the screen must not show any dialog.
        assertNull(ShadowDialog.getLatestDialog());
        NestedScrollView scroll = screen.findViewById(R.id.scrollView);
        View fab = screen.findViewById(R.id.fab);
        // Scrolling 400 pixels down is what must bring the scroll-to-top button into view.
        scroll.scrollTo(0, 400);
        Screens.idle();
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        // Sixty 16 ms frames give about 960 ms of looper time; computeScroll each frame advances
        // the smooth scroll, which must end at the top.
        for (int frame = 0; frame < 60; frame++) { // the frames that draw the smooth scroll
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            scroll.computeScroll();
        }
        assertEquals(0, scroll.getScrollY());

        // The popup item titles carry the character in quotes, so mic1 with "A" Telephony must
        // speak Alpha and micNine with "9" Telephony must speak Niner.
        choose(screen, R.id.mic1, "\"A\" Telephony");
        assertEquals("Alpha", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        choose(screen, R.id.micNine, "\"9\" Telephony");
        assertEquals("Niner", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // Every one of the 36 icons plays its own sound asset.
        String[] digits = {"Zero", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine"};
        // Indices 0 to 25 map to ids mic1 to mic26 and letters A to Z; 26 to 35 map to micZero to
        // micNine and digits 0 to 9, so i = 27 gives micOne and "1".
        for (int i = 0; i < 36; i++) {
            String name = i < 26 ? "mic" + (i + 1) : "mic" + digits[i - 26];
            String character = i < 26 ? String.valueOf((char) ('A' + i)) : String.valueOf(i - 26);
            // getIdentifier resolves the icon id from its resource name, so every one of the 36
            // icons is reached without listing the ids.
            choose(screen, screen.getResources().getIdentifier(name, "id", screen.getPackageName()), "\"" + character + "\" Morse Code");
            // Each tap must add exactly one recorded source, so after the icon at i the count is i
            // + 1; the message names the character whose tap failed.
            assertEquals(character, i + 1, played.size());
        }
        // Each player is released once its sound has played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (ShadowMediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    /** Taps the icon, then the popup's item with the given title. */
    private static void choose(Activity screen, int icon, String item) {
        // The popup is found as the application's latest popup window, so the icon click must open
        // a new one before the search.
        screen.findViewById(icon).performClick();
        Screens.idle();
        ListView popup = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < popup.getAdapter().getCount(); i++) {
            // Items are matched by the toString of the adapter item; the first exact match is
            // clicked and the method returns.
            if (popup.getAdapter().getItem(i).toString().equals(item)) {
                popup.performItemClick(popup.getAdapter().getView(i, null, popup), i, i);
                Screens.idle();
                return;
            }
        }
        // Reached only when no item's text equals the title, so a renamed or missing menu item
        // fails the test here.
        throw new AssertionError("no popup item " + item);
    }

    /**
     * Depth-first search that returns the view itself when it is a ListView, otherwise the first
     * ListView found among its descendants, or null; a view that is not a ViewGroup stops the loop
     * at once.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void qCodesListedBetweenHeaderAndFooter() throws Exception {
        ActivityQCodes screen = open(1);
        RecyclerView rv = screen.findViewById(R.id.rv);
        // Six codes plus a header row at position 0 and a footer row at 7, so the codes sit at
        // positions 1 to 6 and the footer has no code view.
        assertEquals(6 + 2, rv.getAdapter().getItemCount());
        assertNotNull(Screens.withText(row(rv, 0), "Question / Answer"));
        assertEquals("QDM", text(row(rv, 1), R.id.code));
        View qfe = row(rv, 3);
        assertEquals("QFE", text(qfe, R.id.code));
        assertEquals("What is the atmospheric pressure at aerodrome elevation?", text(qfe, R.id.question));
        CharSequence answer = ((TextView) qfe.findViewById(R.id.answer)).getText();
        assertTrue(answer.toString().contains("hPa.\nNote: With QFE set"));
        // The QFE answer must carry exactly one StyleSpan over its whole length.
        assertEquals(1, ((Spanned) answer).getSpans(0, answer.length(), StyleSpan.class).length);
        assertEquals("QUJ", text(row(rv, 6), R.id.code));
        assertNull(row(rv, 7).findViewById(R.id.code));
    }

    @Test
    public void standardPhraseologyListsItsWords() throws Exception {
        ActivityStandardPhraseology screen = open(2);
        RecyclerView rv = screen.findViewById(R.id.rv);
        // Eight words plus one header row, so the first word is at position 1.
        assertEquals(8 + 1, rv.getAdapter().getItemCount());
        assertNotNull(Screens.withText(row(rv, 0), "Meaning"));
        View first = row(rv, 1);
        assertEquals("Acknowledge", text(first, R.id.word));
        assertEquals("Let me know that you have received and understood this message.", text(first, R.id.meaning));
    }

    @Test
    public void vSpeedsShowsItsTwoCategoriesApart() throws Exception {
        ActivityVSpeeds screen = open(7);
        RecyclerView regulatory = screen.findViewById(R.id.rv);
        RecyclerView other = screen.findViewById(R.id.rv1);
        // Eight regulatory speeds and four others, each list with one header, so position 8 is the
        // last regulatory speed.
        assertEquals(8 + 1, regulatory.getAdapter().getItemCount());
        assertEquals(4 + 1, other.getAdapter().getItemCount());
        assertEquals("V1", text(row(regulatory, 1), R.id.designator));
        assertEquals("VS0", text(row(regulatory, 8), R.id.designator));
        assertEquals("VBG", text(row(other, 1), R.id.designator));
    }

    @Test
    public void measuresListsTheConversionFactors() throws Exception {
        ActivityMeasuresAndConversionFactors screen = open(6);
        assertEquals("Measures & Conversion Factors", screen.getSupportActionBar().getTitle());
        ListView list = screen.findViewById(R.id.list);
        assertEquals(10, list.getCount());
        assertTrue(list.getItemAtPosition(0).toString().startsWith("Altitude: 1 foot (ft) = 0.3048 metres"));
    }

    /** Info opens the screen's help, "Report an error" the report screen with the screen's own options. */
    @Test
    public void extrasMenusOfferHelpAndReports() throws Exception {
        // Parallel arrays indexed by i: the Extras position, the type shown on the report screen,
        // the text expected in the help dialog and the number of error types in the spinner.
        int[] positions = {0, 1, 2, 6, 7};
        String[] types = {"Phonetic Alphabet", "Q Codes", "Standard Phraseology", "M & C Factors", "V Speeds"};
        String[] helps = {"Phonetic Alphabet", "Q-Codes", "Standard Phraseology", "Measures & Conversion Factors", "V Speeds"};
        int[] options = {4, 3, 3, 5, 3};
        for (int i = 0; i < positions.length; i++) {
            Activity screen = open(positions[i]);
            shadowOf(screen).clickMenuItem(R.id.action_info);
            Screens.idle();
            // The latest dialog after the info item is searched through its whole decor view for
            // the help title.
            assertNotNull(helps[i], Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), helps[i]));

            shadowOf(screen).clickMenuItem(R.id.action_report_an_error);
            // Screens.next is given the Extras screen here, so the report screen must be the one
            // this screen started.
            ActivityReportAnError report = Screens.next(screen);
            assertEquals(types[i], ((TextView) report.findViewById(R.id.type)).getText().toString());
            assertEquals(options[i], ((Spinner) report.findViewById(R.id.typeOfError)).getCount());
        }
    }

    @Test
    public void dialingCodesShowTheirFlagsOnceStorageIsAllowed() throws Exception {
        ActivityIntlDialingCodes screen;
        RecyclerView rv;
        // The TestServer serves stubs/server/data only inside this block and is closed at its end,
        // before the offline check below.
        try (TestServer server = new TestServer(Paths.get("stubs/server/data"))) {
            screen = open(8);
            // The screen must ask for permissions as it opens, with WRITE_EXTERNAL_STORAGE as the
            // second requested entry.
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[1]);
            rv = screen.findViewById(R.id.rv);
            // Twelve countries plus one header row, so Australia is the first country at position
            // 1.
            assertEquals(12 + 1, rv.getAdapter().getItemCount());
            View australia = row(rv, 1);
            assertEquals("Australia", text(australia, R.id.country));
            assertEquals("+61", text(australia, R.id.code));

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The result is delivered by hand with the app's request code and empty arrays, after
            // the grant above.
            screen.onRequestPermissionsResult(AppConstants.READ_WRITE_PERMISSIONS_REQUEST_CODE, new String[0], new int[0]);
            ImageView flag = (ImageView) flagOf(rv, 1);
            // The flag is expected under the app's external images directory, in
            // Flags/flag_australia.png.
            File stored = new File(screen.getExternalFilesDir("images"), "Flags/flag_australia.png");
            // Requires both a shown picture and a stored file that ExtrasSupport.saved accepts, so
            // a partly written file does not pass.
            waitFor(flag, stored);
            assertTrue(stored.exists());
        }
        // With the server gone, the flag comes from the stored file.
        ImageView again = (ImageView) flagOf(rv, 1);
        waitFor(again, null);
    }

    @Test
    public void dialingCodesSortAndKeepTheOrderChosen() throws Exception {
        ActivityIntlDialingCodes screen = open(8);
        assertNotNull(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_sort));
        RecyclerView rv = screen.findViewById(R.id.rv);
        // Country Z to A puts United States first; code Z to A then puts +971 first.
        ExtrasSupport.sortBy(screen, R.id.action_sort, R.id.country_za);
        assertEquals("United States", text(row(rv, 1), R.id.country));
        ExtrasSupport.sortBy(screen, R.id.action_sort, R.id.code_za);
        assertEquals("+971", text(row(rv, 1), R.id.code));
        // A fresh MainActivity and screen still show +971 first, so the chosen order must outlive
        // the screen that set it.
        rv = open(8).findViewById(R.id.rv);
        assertEquals("+971", text(row(rv, 1), R.id.code));
    }

    private static View flagOf(RecyclerView rv, int position) {
        return row(rv, position).findViewById(R.id.flag);
    }

    /**
     * Polls up to 100 times with 100 ms sleeps, about ten seconds; an ImageView counts as shown
     * when it has a drawable that is not a BitmapDrawable without a bitmap, and a non-null file
     * must also be fully saved.
     */
    private static void waitFor(ImageView flag, File stored) throws InterruptedException {
        for (int tries = 0; tries < 100; tries++) {
            Screens.idle();
            Drawable drawable = flag.getDrawable();
            boolean shown = drawable != null && !(drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == null);
            if (shown && (stored == null || ExtrasSupport.saved(stored))) return;
            Thread.sleep(100);
        }
        throw new AssertionError("flag not shown");
    }

    /** Closes count while an interstitial is loaded; the fifth shows it, and its dismissal closes the screen again. */
    @Test
    public void everyFifthCloseShowsTheInterstitial() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Idles first so the app's interstitial is already set when it is checked.
        Screens.idle();
        assertNotNull(app.mInterstitialAd);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so the screen reads 3 as soon as it is closed.
        prefs.edit().putInt("next_ad_count", 3).commit();

        Activity screen = open(6);
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        // The home button closes the screen and raises the count from 3 to 4.
        assertEquals(4, prefs.getInt("next_ad_count", -1));

        // Keeps the current ad so the test can check that a different instance exists after the
        // fifth close.
        Object ad = app.mInterstitialAd;
        screen = open(8);
        screen.finish();
        // The fifth close, here by finish(), sets the count back to 0.
        assertEquals(0, prefs.getInt("next_ad_count", -1));
        Screens.idle();
        assertNotNull(app.mInterstitialAd);
        // After idling a new interstitial instance must have replaced the one shown, while the
        // count stays at 0.
        assertTrue(ad != app.mInterstitialAd);
        assertEquals(0, prefs.getInt("next_ad_count", -1));
    }
}
