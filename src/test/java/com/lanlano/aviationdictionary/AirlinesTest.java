/*
 * Robolectric tests that drive the airlines list and detail screens against a local TestServer
 * serving stubs/server/data. Each server is closed by try-with-resources at the end of its block.
 * The helpers read row texts through the list adapter, open a detail screen by clicking a named
 * row, and read the URL of the next started activity. The last test builds the detail activity
 * directly and follows the cursor it holds through the lifecycle.
 */
package com.lanlano.aviationdictionary;

import static com.lanlano.aviationdictionary.ExtrasSupport.*;
import static com.lanlano.aviationdictionary.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlano.aviationdictionary.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AirlinesTest {

    /**
     * Builds each row view from the adapter instead of reading on-screen children, so rows that
     * are not laid out are counted too; texts come in adapter order.
     */
    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        return texts;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Each call takes the intent it reads off the shadow's queue, so links checked one after
     * another each see their own intent.
     */
    private static String nextUrl(android.app.Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getDataString();
    }

    /**
     * The airline must be in the list, because its index in adapter order is the clicked position.
     */
    private static ActivityAirlinesItem open(ActivityAirlines screen, String airline) throws Exception {
        ListView list = screen.findViewById(R.id.list);
        int position = rows(list, R.id.airline).indexOf(airline);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        return Screens.next(screen);
    }

    @Test
    public void airlinesWithLogosSearchAndSort() throws Exception {
        grantStorage();
        try (TestServer server = new TestServer(Paths.get("stubs/server/data"))) {
            ActivityAirlines screen = openExtra(4);
            assertNull(dialog());
            ListView list = screen.findViewById(R.id.list);
            // This order is what the list shows before any sort is chosen.
            assertEquals(Arrays.asList("Air Canada", "British Airways", "Emirates", "Air New Zealand", "Qantas", "Singapore Airlines"),
                    rows(list, R.id.airline));
            // Before sorting, the IATA code comes first in the code column.
            assertEquals("AC / ACA", rows(list, R.id.code).get(0));
            // Passes once the first row's logo shows at 64 px wide and the file is also stored
            // under AirlineLogos.
            waitFor(() -> imageWidth(list.getChildAt(0).findViewById(R.id.airline_logo)) == 64
                    && saved(stored("AirlineLogos", "logo_air_canada.png")));

            search(screen, "zealand");
            assertEquals(Arrays.asList("Air New Zealand"), rows(screen.findViewById(R.id.list), R.id.airline));
            // The search is cleared first, so the sort check covers all six rows.
            search(screen, "");
            sortBy(screen, R.id.action_sort, R.id.icao_code_za);
            // The chosen order is kept in the default preferences as "icza".
            assertEquals("icza", PreferenceManager.getDefaultSharedPreferences(screen).getString("airline_codes_sort_order", null));
            // Sorting by ICAO code Z to A puts UAE first and ACA last, and the ICAO code now comes
            // first.
            assertEquals(Arrays.asList("UAE / EK", "SIA / SQ", "QFA / QF", "BAW / BA", "ANZ / NZ", "ACA / AC"),
                    rows(screen.findViewById(R.id.list), R.id.code));

            menu(screen, R.id.action_remove_ads);
            assertEquals(AppConstants.PRO_URL, nextUrl(screen));
        }
    }

    @Test
    public void airlineDetailLinksAndEditNeedsPro() throws Exception {
        grantStorage();
        ActivityAirlines screen;
        try (TestServer server = new TestServer(Paths.get("stubs/server/data"))) {
            screen = openExtra(4);
            ActivityAirlinesItem qantas = open(screen, "Qantas");
            assertEquals("QF", text(qantas, R.id.iata));
            assertEquals("QFA", text(qantas, R.id.icao));
            assertEquals("QANTAS", text(qantas, R.id.callsign));
            assertEquals("1920", text(qantas, R.id.founded));
            // Each hub after the first is put on a new line, with a semicolon ending every line
            // but the last.
            assertEquals("Sydney;\nMelbourne;\nBrisbane;\nPerth", text(qantas, R.id.hubs));
            assertEquals("Australia", text(qantas, R.id.country));
            assertEquals("Mascot, New South Wales", text(qantas, R.id.headquarters));
            assertEquals("https://www.qantas.com", text(qantas, R.id.website));
            waitFor(() -> imageWidth(qantas.findViewById(R.id.airline_aircraft)) == 64
                    && saved(stored("AirlineAircraftImages", "aircraft_qantas.png")));

            // The LinkedIn button is hidden while Instagram still opens its link.
            assertEquals(View.GONE, qantas.findViewById(R.id.linkedin).getVisibility());
            qantas.findViewById(R.id.instagram).performClick();
            assertEquals("https://www.instagram.com/qantas", nextUrl(qantas));

            qantas.findViewById(R.id.track).performClick();
            // With an empty flight number, tapping track shows a toast instead of opening a page.
            assertEquals("Flight number is empty", ShadowToast.getTextOfLatestToast());
            ((EditText) qantas.findViewById(R.id.flightNumber)).setText("1");
            qantas.findViewById(R.id.track).performClick();
            // The query is the IATA code and the flight number joined by a space, left unencoded.
            assertEquals("https://www.google.com/webhp#q=QF 1", nextUrl(qantas));
            menu(qantas, R.id.action_more_info);
            assertEquals("https://www.google.com/search?q=Qantas", nextUrl(qantas));

            Screens.click(qantas, "Edit airline information");
            AlertDialog pro = (AlertDialog) dialog();
            assertEquals("Go Pro", shadowOf(pro).getTitle());
            pro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Lets the click's queued work run before the next started activity is read.
            Screens.idle();
            assertEquals(AppConstants.PRO_URL, nextUrl(qantas));
            // Going to the pro page leaves the shown data unchanged.
            assertEquals("QF", text(qantas, R.id.iata));

            // For Air New Zealand the whole social button row is hidden.
            assertEquals(View.GONE, open(screen, "Air New Zealand").findViewById(R.id.socialContainer).getVisibility());
        }
        // The stored aircraft picture shows with the server stopped.
        ActivityAirlinesItem again = open(screen, "Qantas");
        // Only the width is awaited here; the picture comes from the file stored earlier.
        waitFor(() -> imageWidth(again.findViewById(R.id.airline_aircraft)) == 64);
    }

    /** Each resume reads the airline again; the record read before is closed, and the last one at destroy. */
    @Test
    public void airlineDetailClosesTheRecordsItReads() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAirlinesItem.class).putExtra("id", 1L);
        ActivityController<ActivityAirlinesItem> controller = Robolectric.buildActivity(ActivityAirlinesItem.class, intent).setup();
        // Reads the private cursor field "c" by reflection, so renaming that field breaks this
        // test.
        Cursor first = ReflectionHelpers.getField(controller.get(), "c");
        // Pausing and then resuming makes the screen read the airline again into a new cursor.
        controller.pause().resume();
        Cursor second = ReflectionHelpers.getField(controller.get(), "c");
        assertTrue(first.isClosed());
        assertFalse(second.isClosed());
        controller.pause().stop().destroy();
        assertTrue(second.isClosed());
    }
}
