/*
 * Tests the settings, update and About screens, each reached from MainActivity's options menu. The
 * helpers build MainActivity, open a menu item's activity, find and click a preference by its
 * title, and work the dialog that a click opens. Results are read from the default
 * SharedPreferences, from the static lists FragmentDictionary.lv and FragmentAbbrev.lv, and from
 * toasts and notifications. Update checks go to a TestServer serving either the stub data or a
 * temporary folder one version ahead. With no server at all, a check ends in the error toast. The
 * About test expects the bundled database to be version 6.
 */
package com.lanlano.aviationdictionary;

import static com.lanlano.aviationdictionary.ContributeTest.latestDialog;
import static com.lanlano.aviationdictionary.ContributeTest.press;
import static com.lanlano.aviationdictionary.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanlano.aviationdictionary.database.updating_utils.NotificationMessageReceiver;
import com.lanlano.aviationdictionary.database.updating_utils.UpdateDatabaseService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Holds the generated server data; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final NotificationManager notifications =
            (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idle();
        return main;
    }

    /**
     * clickMenuItem runs the activity's menu handling; Screens.next then starts whatever that
     * handling launched.
     */
    private static <T extends android.app.Activity> T fromMenu(MainActivity main, int item) throws Exception {
        shadowOf(main).clickMenuItem(item);
        return Screens.next(main);
    }

    /**
     * Walks the adapter's items rather than the attached rows, so a preference scrolled out of
     * view is still found. The title must match exactly. getView builds a row for
     * performItemClick. The Preference is returned so callers can read its summary.
     */
    private static Preference tap(ActivitySettings settings, String title) {
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && title.equals(String.valueOf(((Preference) item).getTitle()))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Screens.idle();
                return (Preference) item;
            }
        }
        throw new AssertionError("no preference " + title);
    }

    private static boolean updateOffered() {
        // The update offer is an androidx AlertDialog and must also be showing. The font-size
        // dialogs are framework AlertDialogs and never match.
        return ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && latestDialog().isShowing();
    }

    /** Opens a font size dialog, moves its slider to the size unless null, presses Ok; gives the size shown. */
    private static String setSize(ActivitySettings settings, String title, Integer size) {
        tap(settings, title);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Setting the progress updates the value label, so the label is read after the move and
        // before Ok. When size is null, the label shows the stored or default size.
        if (size != null) ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(size);
        String shown = ((TextView) dialog.findViewById(R.id.value)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        return shown;
    }

    /** A server data folder one version ahead: two changed words and one new abbreviation. */
    private Path dataOneVersionAhead() throws Exception {
        Path data = temp.newFolder("data").toPath();
        // Version 7 is one above the bundled 6 that the About test expects. The file holds two
        // changed words, ids 12 and 28, one abbreviation, id 17, and no registration codes.
        Files.write(data.resolve("updates.json"), ("{\"version\":7,\"words\":["
                + "{\"id\":12,\"word\":\"Flap\",\"definition\":\"Hinged trailing-edge surface that adds lift and drag.\",\"updated_at\":\"2024-03-01 10:00:00\"},"
                + "{\"id\":28,\"word\":\"Yaw\",\"definition\":\"Rotation about the vertical axis.\",\"updated_at\":\"2024-03-01 10:00:00\"}],"
                + "\"abbreviations\":[{\"id\":17,\"abbreviation\":\"QNH\",\"full\":\"Altimeter setting for elevation above sea level\",\"updated_at\":\"2024-03-01 10:00:00\"}],"
                + "\"reg_codes\":[]}").getBytes(StandardCharsets.UTF_8));
        return data;
    }

    @Test
    public void fontSizesChosenInSettingsShowInTheWordScreen() throws Exception {
        MainActivity main = main();
        ActivitySettings settings = fromMenu(main, R.id.action_settings);
        setSize(settings, "Word", 30);
        setSize(settings, "List", 20);
        // Ok without moving the slider keeps the size shown.
        assertEquals("17", setSize(settings, "Definition", null));
        settings.finish();

        // sp is pixels per sp under the current display metrics. Text sizes are compared in
        // pixels, for example 20 * sp for the list row, within 0.01.
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, main.getResources().getDisplayMetrics());
        // The static list belongs to the MainActivity created last, which is the one built in this
        // test.
        ListView words = FragmentDictionary.lv.getWrappedList();
        View row = words.getAdapter().getView(0, null, words);
        assertEquals(20 * sp, ((TextView) row.findViewById(R.id.text1)).getTextSize(), 0.01);
        words.performItemClick(row, 0, words.getAdapter().getItemId(0));
        ActivityViewWord word = Screens.next(main);
        assertEquals(30 * sp, ((TextView) word.findViewById(R.id.word)).getTextSize(), 0.01);
        assertEquals(17 * sp, ((TextView) word.findViewById(R.id.definition)).getTextSize(), 0.01);
    }

    @Test
    public void fontSizesStopAtTenAndStoreIt() throws Exception {
        ActivitySettings settings = fromMenu(main(), R.id.action_settings);
        String[][] sizes = {{"Word", "word"}, {"Definition", "definition"}, {"List", "list"}, {"List header", "listHeader"}};
        for (String[] size : sizes) {
            // Moving each slider to 5 still shows and stores 10, so every one of the four sizes
            // stops at 10. Each title pairs with its preference key.
            assertEquals("10", setSize(settings, size[0], 5));
            assertEquals(10, prefs.getInt(size[1], 0));
        }
    }

    /** Picks an entry of a list preference's dialog; gives the summary shown after. */
    private static String choose(ActivitySettings settings, String title, int entry) {
        Preference list = tap(settings, title);
        // clickOnItem picks the entry by index; the returned summary shows the entry's label after
        // the choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        Screens.idle();
        return list.getSummary().toString();
    }

    @Test
    public void sectionHeaderSettingsShowInTheWordsListOnReturn() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ActivitySettings settings = fromMenu(controller.get(), R.id.action_settings);
        // Pausing MainActivity and resuming it after the changes stands in for returning from
        // settings, where the header settings are read again.
        controller.pause();
        assertEquals("Fill", choose(settings, "Section header style", 1));
        assertEquals("Yellow", choose(settings, "Section header colour", 2));
        assertEquals("Letter", choose(settings, "Section header text", 1));
        // Tapping toggles the "Anchor section headers" checkbox, which the sticky-header check
        // below expects to be on.
        tap(settings, "Anchor section headers");
        setSize(settings, "List header", 20);
        // The colour is stored as the entry index 2, not as a colour value.
        assertEquals(2, prefs.getInt("section_header_bg_color", 0));
        controller.resume();
        Screens.idle();

        // The first header shows "A" for the Letter text and MATCH_PARENT width for the Fill
        // style. It is tinted yellow and 20 sp in size.
        TextView header = FragmentDictionary.lv.getAdapter().getHeaderView(0, null, FragmentDictionary.lv).findViewById(R.id.text);
        assertEquals("A", header.getText().toString());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, header.getLayoutParams().width);
        assertEquals(settings.getResources().getColor(R.color.yellow), header.getBackgroundTintList().getDefaultColor());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, settings.getResources().getDisplayMetrics()), header.getTextSize(), 0.01);
        assertTrue(FragmentDictionary.lv.areHeadersSticky());

        assertEquals("Phonetic word", choose(settings, "Section header text", 0));
        // -1 as the default tells a missing key apart from the stored 0.
        assertEquals(0, prefs.getInt("section_header_text_type", -1));
    }

    @Test
    public void checkGivesTheServerErrorThenUpToDateAndShowsTheTimeStored() throws Exception {
        ActivitySettings settings = fromMenu(main(), R.id.action_settings);
        // No server is running yet, so the check fails with the error toast. The summary stays
        // "Never checked", so a failed check stores no time.
        Preference check = tap(settings, "Check for Database Update");
        waitFor(() -> "Error occurred while getting response from server.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Never checked", check.getSummary().toString());

        try (TestServer server = new TestServer(Paths.get("stubs/server/data"))) {
            tap(settings, "Check for Database Update");
            waitFor(() -> "Database is up to date".equals(ShadowToast.getTextOfLatestToast()));
        }
        String stamp = prefs.getString("last_db_check", null);
        assertEquals("Last checked: " + stamp, check.getSummary().toString());
        // UpdateDatabaseService reads the stamp back in this form.
        long age = System.currentTimeMillis() - new SimpleDateFormat("dd-MM-yyyy 'at' hh:mm a").parse(stamp).getTime();
        assertTrue(stamp, age >= 0 && age < 120_000);
    }

    @Test
    public void updateBringsChangedItemsIntoTheListsAndTheVersionIntoAbout() throws Exception {
        ActivitySettings settings = fromMenu(main(), R.id.action_settings);
        try (TestServer server = new TestServer(dataOneVersionAhead())) {
            Preference check = tap(settings, "Check for Database Update");
            waitFor(SettingsTest::updateOffered);
            assertEquals("Update", latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            press(latestDialog(), DialogInterface.BUTTON_POSITIVE);

            // Robolectric records the started service without running it. The test builds
            // UpdateDatabaseService with that intent and calls startCommand with flags 0 and start
            // id 1.
            Intent service = shadowOf(settings).getNextStartedService();
            assertEquals(UpdateDatabaseService.class.getName(), service.getComponent().getClassName());
            Robolectric.buildService(UpdateDatabaseService.class, service).create().startCommand(0, 1);
            waitFor(() -> "Database update complete".equals(ShadowToast.getTextOfLatestToast()));
            // After the update, the summary must show the newly stored check time.
            waitFor(() -> ("Last checked: " + prefs.getString("last_db_check", null)).equals(check.getSummary().toString()));
        }
        Notification done = shadowOf(notifications).getNotification(NotificationMessageReceiver.NOTIFICATION_ID);
        assertEquals("Database update complete", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tapping the notification opens the words and clears the notification.
        MainActivity main = Screens.start(shadowOf(done.contentIntent).getSavedIntent());
        assertNull(shadowOf(notifications).getNotification(NotificationMessageReceiver.NOTIFICATION_ID));
        ListView words = FragmentDictionary.lv.getWrappedList();
        // The row at position 11 must show the updated Flap definition from the version 7 data.
        words.performItemClick(words.getAdapter().getView(11, null, words), 11, words.getAdapter().getItemId(11));
        ActivityViewWord word = Screens.next(main);
        assertEquals("Flap", ((TextView) word.findViewById(R.id.word)).getText().toString());
        assertEquals("Hinged trailing-edge surface that adds lift and drag.", ((TextView) word.findViewById(R.id.definition)).getText().toString());

        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_abbreviations);
        Screens.idle();
        // The abbreviations list must have 17 rows once the update has run.
        assertEquals(17, FragmentAbbrev.lv.getCount());
        ActivityAbout about = fromMenu(main, R.id.action_about);
        assertEquals("Database: 7.0", ((TextView) about.findViewById(R.id.dbVersion)).getText().toString());
    }

    @Test
    public void automaticCheckSwitchedOnOffersTheUpdateAtStart() throws Exception {
        ActivitySettings settings = fromMenu(main(), R.id.action_settings);
        // The tap turns the automatic check on; a MainActivity created afterwards offers the
        // update by itself.
        tap(settings, "Automatic update check");
        assertTrue(prefs.getBoolean("auto_db_check", false));
        try (TestServer server = new TestServer(dataOneVersionAhead())) {
            main();
            waitFor(SettingsTest::updateOffered);
            assertEquals("New Database Update!", ((TextView) latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        }
    }

    @Test
    public void aboutShowsTheVersionsAndTheLegalTexts() throws Exception {
        ActivityAbout about = fromMenu(main(), R.id.action_about);
        assertEquals("v1.9.2-free", ((TextView) about.findViewById(R.id.appVersion)).getText().toString());
        assertEquals("Database: 6.0", ((TextView) about.findViewById(R.id.dbVersion)).getText().toString());
        String[][] legal = {{"Change log", "change_log.html"}, {"End user licence agreement", "eula.html"},
                {"Copyright notice", "copyright_notice.html"}, {"Third-party licences", "third_party_licenses.html"}};
        for (String[] item : legal) {
            // Each legal entry is found by its visible text and opens a dialog holding a WebView.
            Screens.click(about, item[0]);
            WebView page = latestDialog().findViewById(R.id.webView);
            String shown = shadowOf(page).getLastLoadDataWithBaseURL().data;
            String asset = new String(Files.readAllBytes(Paths.get("src/main/assets", item[1])), StandardCharsets.UTF_8);
            // The page loads the asset with every newline removed.
            assertEquals(asset.replace("\n", ""), shown);
            // No two of the asset's words run together where the page joins its lines.
            assertEquals(List.of(asset.replaceAll("<[^>]*>", " ").trim().split("\\s+")), List.of(shown.replaceAll("<[^>]*>", " ").trim().split("\\s+")));
            // The positive button closes the dialog before the next entry is clicked.
            press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        }
    }
}
