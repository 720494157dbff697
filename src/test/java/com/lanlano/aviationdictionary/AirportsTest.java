/*
 * Robolectric tests drive the airport list screen and the single-airport screen through clicks,
 * long-presses, menus and dialogs, then assert on the row texts, screen texts, preferences and
 * database rows that result. The private helpers find a page's ListView, read a text id from every
 * laid-out row, locate a row by its code text and open a row's airport screen. waitFor polls until
 * background work shows, such as flag downloads and weather fetches. Tests that need network
 * content run inside a try-with-resources TestServer over a data directory, so code after that
 * block runs with the server stopped. Tests that do not grant storage first take the dialog the
 * screen opens with, and accept or dismiss it before using the list.
 */
package com.lanlano.aviationdictionary;

import static com.lanlano.aviationdictionary.ExtrasSupport.*;
import static com.lanlano.aviationdictionary.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A tall screen, so that every airport row is laid out and can be long-pressed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AirportsTest {

    /**
     * Returns the R.id.list view of the first attached fragment of the given class. If no such
     * fragment is attached, it throws an AssertionError carrying the page's name, so a missing tab
     * fails with a readable message.
     */
    private static ListView list(ActivityAirports screen, Class<? extends Fragment> page) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (page.isInstance(f)) return f.getView().findViewById(R.id.list);
        throw new AssertionError(page.getSimpleName());
    }

    /**
     * Walks the ListView's children, not its adapter, so only rows that are laid out are read, in
     * on-screen order. Each child must contain a TextView with the given id.
     */
    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    /**
     * Needs the exact code text as shown, for example "EDDF / FRA". An unknown code gives index
     * -1, and ViewGroup.getChildAt(-1) returns null, so the caller then fails with a
     * NullPointerException rather than an assertion.
     */
    private static View row(ListView list, String code) {
        return list.getChildAt(rows(list, R.id.code).indexOf(code));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Long-presses the row and chooses the one context-menu item, which is returned. */
    private static String favouriteItem(ActivityAirports screen, String code) {
        row(list(screen, FragmentAirports_All.class), code).performLongClick();
        // Runs the main looper's pending work so that the long-press menu dialog exists before it
        // is fetched.
        Screens.idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The label is read before the click because clicking closes the menu. It is "Add to
        // Favourites" or "Remove from Favourites", depending on whether the row is already a
        // favourite.
        String title = menu.getListView().getAdapter().getItem(0).toString();
        shadowOf(menu).clickOnItem(0);
        Screens.idle();
        return title;
    }

    /**
     * The child index found by rows() is used as the adapter position. This holds only while the
     * list shows from its first item, which the tall screen keeps true. No view is passed to the
     * click, and the adapter's own id for that position is used. The result is whatever
     * Screens.next returns for the activity the click started.
     */
    private static ActivityAirportsItem open(ActivityAirports screen, String code) throws Exception {
        ListView all = list(screen, FragmentAirports_All.class);
        int position = rows(all, R.id.code).indexOf(code);
        all.performItemClick(null, position, all.getItemIdAtPosition(position));
        return Screens.next(screen);
    }

    /** Until both reports (or their "not available" texts) show. */
    private static void waitForWeather(ActivityAirportsItem airport) throws InterruptedException {
        // Polls until both the METAR text and the TAF text leave their empty or loading state.
        waitFor(() -> shown(text(airport, R.id.weather_metar)) && shown(text(airport, R.id.weather_taf)));
    }

    /**
     * An empty text and "Loading..." both count as not yet shown. Any other text counts as shown,
     * including a "not available" message.
     */
    private static boolean shown(String report) {
        return !report.isEmpty() && !report.equals("Loading...");
    }

    /** The hour of the UTC time in a "HH:mmZ, HH:mmL" sun time. */
    private static int utcHour(ActivityAirportsItem airport, int id) {
        // For example, "19:12Z, 06:12L" passes the pattern and gives 19. A text in any other shape
        // fails the assertion, with the text as its message.
        String time = text(airport, id);
        assertTrue(time, time.matches("\\d\\d:\\d\\dZ, \\d\\d:\\d\\dL"));
        return Integer.parseInt(time.substring(0, 2));
    }

    /**
     * Walks the first-run storage flow with the server up. The flags dialog is accepted, the
     * storage permission request is checked, and the permission result is delivered. The test then
     * waits for a downloaded flag, sorts by name Z–A and searches.
     */
    @Test
    public void storageThenSearchAndSortTheAirports() throws Exception {
        try (TestServer server = new TestServer(Paths.get("stubs/server/data"))) {
            ActivityAirports screen = openExtra(5);
            AlertDialog why = (AlertDialog) dialog();
            assertTrue(shadowOf(why).getMessage().toString().contains("flag images used in this section have been moved online"));
            why.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Screens.idle();
            // Accepting the dialog must have led the activity to request permissions with this
            // request code.
            assertEquals(AppConstants.READ_WRITE_PERMISSIONS_REQUEST_CODE, shadowOf(screen).getLastRequestedPermission().requestCode);
            grantStorage();
            // The permission result is delivered by calling the handler directly, with two granted
            // results, after grantStorage has marked the permission as held.
            screen.onRequestPermissionsResult(AppConstants.READ_WRITE_PERMISSIONS_REQUEST_CODE, AppConstants.READ_WRITE_PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            ListView all = list(screen, FragmentAirports_All.class);
            // Two conditions must hold together: the Frankfurt row's flag is 64 pixels wide, and
            // the Germany flag file is stored under Flags.
            waitFor(() -> imageWidth(row(all, "EDDF / FRA").findViewById(R.id.flag)) == 64 && saved(stored("Flags", "flag_germany.png")));

            sortBy(screen, R.id.action_sort, R.id.airport_name_za);
            // The choice is kept under "airport_codes_sort_order" with the value "nza".
            assertEquals("nza", PreferenceManager.getDefaultSharedPreferences(screen).getString("airport_codes_sort_order", null));
            // All eight airports appear in descending name order, from Sydney down to Auckland.
            assertEquals(Arrays.asList("Sydney Kingsford Smith Airport", "Singapore Changi Airport", "Melbourne Airport",
                    "London Heathrow Airport", "John F. Kennedy International Airport", "Frankfurt Airport",
                    "Dubai International Airport", "Auckland Airport"), rows(list(screen, FragmentAirports_All.class), R.id.name));

            // "syd" leaves a single row. Its location text shows city, state and country joined by
            // commas.
            search(screen, "syd");
            assertEquals(Arrays.asList("SYD / YSSY"), rows(all, R.id.code));
            assertEquals("Sydney, New South Wales, Australia", rows(all, R.id.location).get(0));
            // "kingdom" occurs in no shown airport name or code, so this match comes from another
            // field of the London row.
            search(screen, "kingdom");
            assertEquals(Arrays.asList("LHR / EGLL"), rows(all, R.id.code));
        }
    }

    /**
     * No server runs, so only the database and the list state are involved. Three airports are
     * added and the last addition is undone. One favourite is then removed and restored. The
     * favourites tab is sorted and emptied, and finally the favourites are cleared from the menu.
     */
    @Test
    public void favouritesByLongPressWithUndoRemoveSortAndClear() throws Exception {
        ActivityAirports screen = openExtra(5);
        dialog().dismiss();
        ListView all = list(screen, FragmentAirports_All.class);
        ListView favourites = list(screen, FragmentAirports_Favourites.class);
        assertEquals("Add to Favourites", favouriteItem(screen, "YSSY / SYD"));
        assertEquals("Add to Favourites", favouriteItem(screen, "EGLL / LHR"));
        assertEquals("Add to Favourites", favouriteItem(screen, "YMML / MEL"));
        // UNDO reverts only the latest addition, Melbourne, so the favourites page holds two
        // entries.
        Screens.click(screen, "UNDO");
        // The favourites' default order: newest first, IATA code first.
        assertEquals(Arrays.asList("LHR / EGLL", "SYD / YSSY"), rows(favourites, R.id.code));
        // A bookmarked row in the all list shows a bookmark drawable, while an unbookmarked row
        // has none.
        assertNotNull(((ImageView) row(all, "YSSY / SYD").findViewById(R.id.bookmark)).getDrawable());
        assertNull(((ImageView) row(all, "YMML / MEL").findViewById(R.id.bookmark)).getDrawable());
        // Long-pressing a favourite offers removal. Once removed, the airport leaves the
        // favourites page at once, and the next UNDO puts it back.
        assertEquals("Remove from Favourites", favouriteItem(screen, "YSSY / SYD"));
        assertEquals(Arrays.asList("LHR / EGLL"), rows(favourites, R.id.code));
        Screens.click(screen, "UNDO");

        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1);
        Screens.idle();
        // The sort dialog acts on the favourites page because page 1 is current. It stores its
        // choice under its own key, separate from the all-list order.
        sortBy(screen, R.id.action_sort, R.id.icao_code_za);
        assertEquals("icza", PreferenceManager.getDefaultSharedPreferences(screen).getString("airport_codes_favs_sort_order", null));
        // ICAO Z–A puts YSSY before EGLL, and the code text now shows the ICAO code first.
        assertEquals(Arrays.asList("YSSY / SYD", "EGLL / LHR"), rows(favourites, R.id.code));
        // The remove button on a favourites row also clears that airport's bookmark drawable in
        // the all list.
        row(favourites, "YSSY / SYD").findViewById(R.id.remove).performClick();
        Screens.idle();
        assertEquals(Arrays.asList("EGLL / LHR"), rows(favourites, R.id.code));
        assertNull(((ImageView) row(all, "YSSY / SYD").findViewById(R.id.bookmark)).getDrawable());
        // Emptied by removing, then sorted: a favourite added later still shows.
        row(favourites, "EGLL / LHR").findViewById(R.id.remove).performClick();
        Screens.idle();
        // Sorting an emptied favourites page must not stop the next favourite from showing there.
        sortBy(screen, R.id.action_sort, R.id.icao_code_az);
        assertEquals("Add to Favourites", favouriteItem(screen, "YMML / MEL"));
        assertEquals(Arrays.asList("YMML / MEL"), rows(favourites, R.id.code));

        // The confirmation dialog's positive button clears every favourite. The emptied favourites
        // list is then hidden, the database holds no bookmark rows for "default", and the all list
        // drops its bookmark drawables.
        menu(screen, R.id.action_clear_all);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(View.GONE, favourites.getVisibility());
        assertEquals(0, new DictionaryDatabase(screen).fetchAllBookmarkAirportCodes("default").getCount());
        assertNull(((ImageView) row(all, "YMML / MEL").findViewById(R.id.bookmark)).getDrawable());
    }

    /**
     * Inserts an airport into airport_codes with only its codes, name and city set, so it has no
     * country and no coordinates. The row is added before the screen opens so that the list loads
     * it.
     */
    @Test
    public void airportWithoutCountryOrCoordinatesFoundBySearch() throws Exception {
        new DictionaryDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("INSERT INTO airport_codes (iata, icao, name, city) VALUES ('ZZZ', 'ZZZZ', 'Riverton Field', 'Riverton')");
        ActivityAirports screen = openExtra(5);
        dialog().dismiss();
        search(screen, "zzz");
        // With no state or country, the location text is the city alone.
        assertEquals(Arrays.asList("Riverton"), rows(list(screen, FragmentAirports_All.class), R.id.location));
        // The fast-scroll index follows the search: Z is its first row.
        assertEquals(0, FragmentAirports_All.adapter.getPositionForSection(26));

        // On the airport screen the location is also just the city. The coordinates line and the
        // sunrise/sunset block are hidden, since they need coordinates.
        ActivityAirportsItem airport = open(screen, "ZZZZ / ZZZ");
        assertEquals("Riverton", text(airport, R.id.location));
        assertEquals(View.GONE, airport.findViewById(R.id.location_coordinates).getVisibility());
        assertEquals(View.GONE, airport.findViewById(R.id.sunrise_sunset_container).getVisibility());
    }

    /**
     * Storage is granted before the screen opens, and this test never answers a dialog before
     * opening Sydney. The test checks the weather reports, the static airport fields, sun times,
     * map, flag, favourite toggling, the geo intent and the edit prompt. It then reopens the
     * airport after the server stops.
     */
    @Test
    public void airportScreenWithWeatherSunMapFavouriteAndEdit() throws Exception {
        grantStorage();
        ActivityAirports screen;
        try (TestServer server = new TestServer(Paths.get("stubs/server/data"))) {
            screen = openExtra(5);
            ActivityAirportsItem sydney = open(screen, "YSSY / SYD");
            waitForWeather(sydney);
            assertEquals("YSSY 170500Z 05014KT 9999 FEW030 SCT045 27/17 Q1015 NOSIG", text(sydney, R.id.weather_metar));
            assertEquals("YSSY 170453Z 1706/1812 04012KT 9999 SCT030 \nBECMG 1708/1710 18015G25KT \nFM171400 20010KT 9999 SHRA BKN025 "
                            + "\nPROB30 TEMPO 1718/1722 3000 TSRA BKN015CB \nRMK \nFM180000 MAX25 MIN18", text(sydney, R.id.weather_taf));

            assertEquals("Sydney Kingsford Smith Airport", sydney.getSupportActionBar().getSubtitle());
            assertEquals("SYD", text(sydney, R.id.iata));
            assertEquals("YSSY", text(sydney, R.id.icao));
            assertEquals("21 ft", text(sydney, R.id.elevation));
            assertEquals("33.946\u00b0S, 151.177\u00b0E", text(sydney, R.id.location_coordinates));
            assertEquals("Sydney, New South Wales, Australia", text(sydney, R.id.location));
            // Sydney is about ten to eleven hours ahead of UTC, so a local morning sunrise falls
            // in the previous UTC evening, hours 18–21. An evening sunset falls in UTC hours 6–9.
            int sunrise = utcHour(sydney, R.id.sunrise), sunset = utcHour(sydney, R.id.sunset);
            assertTrue("sunrise " + sunrise, sunrise >= 18 && sunrise <= 21);
            assertTrue("sunset " + sunset, sunset >= 6 && sunset <= 9);
            assertEquals("121.7, 126.5", text(sydney, R.id.ground_frequencies));
            assertEquals("118.55", text(sydney, R.id.atis_frequencies));
            assertEquals("16R / 34L (Paved)", text(sydney, R.id.runway_one_info));
            assertEquals("155\u00b0 / 335\u00b0", text(sydney, R.id.runway_one_compass));
            assertEquals("3962m x 45m", text(sydney, R.id.runway_one_dimens));
            assertEquals("Runway 16R is a commonly used runway.", text(sydney, R.id.runway_one_main_runway));
            // Runway one has a main-runway note, runway two's note is hidden, runway three shows
            // and runway four is hidden entirely.
            assertEquals(View.GONE, sydney.findViewById(R.id.runway_two_main_runway_container).getVisibility());
            assertEquals("07 / 25 (Paved)", text(sydney, R.id.runway_three_info));
            assertEquals(View.GONE, sydney.findViewById(R.id.runway_four_info_container).getVisibility());
            // In this test setup the map fragment's view is a TextView describing the camera and
            // the marker, so the map's state is read as text.
            String map = ((TextView) sydney.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
            assertTrue(map, map.contains("Camera: -33.94610, 151.17700, zoom 12.0\nMarker: YSSY at -33.94610, 151.17700 (info window shown)"));
            // Sydney's flag must reach 64 pixels wide and be saved as the Australia flag file
            // under Flags.
            waitFor(() -> imageWidth(sydney.findViewById(R.id.location_flag)) == 64 && saved(stored("Flags", "flag_australia.png")));

            DictionaryDatabase db = new DictionaryDatabase(sydney);
            // The same button toggles the favourite. The first press adds one bookmark row and the
            // second press removes it, each with its own toast.
            sydney.findViewById(R.id.addToFavourites).performClick();
            assertEquals("Added To Favourites", ShadowToast.getTextOfLatestToast());
            assertEquals(1, db.fetchAllBookmarkAirportCodes("default").getCount());
            sydney.findViewById(R.id.addToFavourites).performClick();
            assertEquals("Removed From Favourites", ShadowToast.getTextOfLatestToast());
            assertEquals(0, db.fetchAllBookmarkAirportCodes("default").getCount());

            // Registers an activity that handles VIEW intents with the geo scheme, so the open-map
            // action has a target to resolve.
            ComponentName maps = new ComponentName("com.google.android.apps.maps", "Maps");
            shadowOf(sydney.getPackageManager()).addActivityIfNotPresent(maps);
            IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
            geo.addDataScheme("geo");
            geo.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(sydney.getPackageManager()).addIntentFilterForActivity(maps, geo);
            sydney.findViewById(R.id.open_map).performClick();
            ((androidx.appcompat.app.AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Screens.idle();
            // The intent's coordinates come as plain numbers, -33.9461,151.177, not in the
            // five-decimal form shown on the camera line.
            assertEquals("geo:-33.9461,151.177", shadowOf(sydney).getNextStartedActivity().getDataString());

            // In this build, the edit action opens a "Go Pro" dialog instead of an editor.
            Screens.click(sydney, "Edit airport information");
            assertEquals("Go Pro", shadowOf((AlertDialog) dialog()).getTitle());
        }
        // The stored flag shows with the server stopped.
        ActivityAirportsItem again = open(screen, "YSSY / SYD");
        // The server is stopped by now, so a 64-pixel flag can come only from the file saved
        // earlier.
        waitFor(() -> imageWidth(again.findViewById(R.id.location_flag)) == 64);
    }

    /**
     * The server's data directory is a temporary copy holding only weather.txt, so the test can
     * append a newer report to it. The test checks London's sun times and weather, and Auckland's
     * missing TAF. It then refreshes Auckland twice: first to pick up the appended METAR, then
     * with the server stopped.
     */
    @Test
    public void northernSunAndMissingReportsThenRefresh() throws Exception {
        Path data = Files.createTempDirectory("weather");
        Files.copy(Paths.get("stubs/server/data/weather.txt"), data.resolve("weather.txt"));
        ActivityAirportsItem auckland;
        try (TestServer server = new TestServer(data)) {
            ActivityAirports screen = openExtra(5);
            dialog().dismiss();
            ActivityAirportsItem london = open(screen, "EGLL / LHR");
            int sunrise = utcHour(london, R.id.sunrise), sunset = utcHour(london, R.id.sunset);
            // London is at UTC or one hour ahead, so UTC sunrise hours 3–8 and sunset hours 15–21
            // cover the whole year.
            assertTrue("sunrise " + sunrise, sunrise >= 3 && sunrise <= 8);
            assertTrue("sunset " + sunset, sunset >= 15 && sunset <= 21);
            waitForWeather(london);
            assertTrue(text(london, R.id.weather_taf).startsWith("EGLL 170456Z"));

            auckland = open(screen, "NZAA / AKL");
            waitForWeather(auckland);
            assertEquals("NZAA 170500Z 22011KT 9999 FEW025 SCT040 19/12 Q1019 NOSIG", text(auckland, R.id.weather_metar));
            // weather.txt has a METAR for NZAA but no TAF, so the TAF text becomes "No TAF
            // available".
            assertEquals("No TAF available", text(auckland, R.id.weather_taf));

            // Appends a later NZAA METAR, 170530Z, to the file the server reads, so the next
            // refresh must show it in place of 170500Z.
            Files.write(data.resolve("weather.txt"), "\nNZAA 170530Z 23012KT 9999 FEW020 19/12 Q1018 NOSIG\n".getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.APPEND);
            auckland.findViewById(R.id.refresh_weather).performClick();
            // The lambda needs an effectively final variable, but auckland is assigned inside the
            // try block. This copy, and the one after the block, stand in for it.
            ActivityAirportsItem refreshed = auckland;
            waitFor(() -> text(refreshed, R.id.weather_metar).startsWith("NZAA 170530Z"));
        }
        auckland.findViewById(R.id.refresh_weather).performClick();
        ActivityAirportsItem offline = auckland;
        // With the server stopped, a refresh replaces the earlier report with "No METAR available"
        // instead of keeping it.
        waitFor(() -> text(offline, R.id.weather_metar).equals("No METAR available"));
    }
}
