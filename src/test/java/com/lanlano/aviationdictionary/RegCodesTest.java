/*
 * Tests the registration-prefix screen opened with openExtra(3). It covers sorting, search and the
 * info dialog, then the card screen a tap opens over a scaled snapshot of the grid. It also covers
 * the storage-permission explanation, the request, and the refusal flow. Last come flag images
 * fetched from a local TestServer and reused from storage once the server is gone. The column,
 * cell and openCard helpers read only the RecyclerView's attached child views. Every test opens
 * the screen and deals with the dialog it shows on entry.
 */
package com.lanlano.aviationdictionary;

import static com.lanlano.aviationdictionary.ExtrasSupport.*;
import static com.lanlano.aviationdictionary.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlano.aviationdictionary.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegCodesTest {

    /**
     * Reads the given TextView from each attached child in layout order, so the list reflects the
     * current sort and filter once the grid has laid out.
     */
    private static List<String> column(RecyclerView grid, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            texts.add(((TextView) grid.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    private static View cell(RecyclerView grid, String country) {
        // If the country is not shown, indexOf gives -1 and getChildAt(-1) returns null, so the
        // caller fails with a NullPointerException rather than an assertion.
        return grid.getChildAt(column(grid, R.id.country).indexOf(country));
    }

    /**
     * Idles after the click so the click handler's startActivity runs. It then starts whatever the
     * grid screen launched last.
     */
    private static ActivityRegCodesItem openCard(ActivityRegCodes screen, String country) throws Exception {
        cell(screen.<RecyclerView>findViewById(R.id.rv), country).findViewById(R.id.container).performClick();
        Screens.idle();
        return Screens.next(screen);
    }

    @Test
    public void prefixesSortSearchAndInfo() throws Exception {
        ActivityRegCodes screen = openExtra(3);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        RecyclerView grid = screen.findViewById(R.id.rv);
        // One column per 100 dp of the 320 dp wide screen.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Australia", column(grid, R.id.country).get(0));

        // Choosing country Z to A stores "coza" under the "order" preference and reverses the
        // default list.
        sortBy(screen, R.id.action_sort, R.id.country_za);
        assertEquals("coza", PreferenceManager.getDefaultSharedPreferences(screen).getString("order", null));
        assertEquals(Arrays.asList("United States", "United Kingdom", "United Arab Emirates", "Singapore", "New Zealand",
                "Japan", "Germany", "France", "Canada", "Australia"), column(grid, R.id.country));
        // In the code A to Z order the digit prefix "9V-" comes first and "JA" sits before "N", as
        // plain character order gives ('9' is below 'A').
        sortBy(screen, R.id.action_sort, R.id.code_az);
        assertEquals(Arrays.asList("9V-", "A6-", "C-", "D-", "F-", "G-", "JA", "N", "VH-", "ZK-"), column(grid, R.id.code));

        // "aus" in lower case still finds Australia, leaving the single code "VH-".
        search(screen, "aus");
        assertEquals(Arrays.asList("VH-"), column(grid, R.id.code));
        // With no match the grid is hidden and the empty view is shown in its place.
        search(screen, "atlantis");
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyView).getVisibility());

        menu(screen, R.id.action_info);
        assertEquals("Registration Prefixes", shadowOf((AlertDialog) dialog()).getTitle());
    }

    @Test
    public void tapOpensTheCardOverTheBlurredGrid() throws Exception {
        ActivityRegCodes screen = openExtra(3);
        dialog().dismiss();
        cell(screen.<RecyclerView>findViewById(R.id.rv), "Canada").findViewById(R.id.container).performClick();
        Screens.idle();
        // assertEquals on the whole flags value means FLAG_ACTIVITY_NO_ANIMATION is the only flag
        // set. peek leaves the intent queued for Screens.next.
        assertEquals(Intent.FLAG_ACTIVITY_NO_ANIMATION, shadowOf(screen).peekNextStartedActivity().getFlags());
        ActivityRegCodesItem card = Screens.next(screen);
        BitmapDrawable behind = (BitmapDrawable) card.getWindow().getDecorView().getBackground();
        // The snapshot is one eighth of the grid's decor width, using integer division: a 480 px
        // wide decor gives a 60 px bitmap.
        assertEquals(screen.getWindow().getDecorView().getWidth() / 8, behind.getBitmap().getWidth());
        assertEquals("Canada", ((TextView) card.findViewById(R.id.country)).getText().toString());
        assertEquals("C-", ((TextView) card.findViewById(R.id.reg_code)).getText().toString());
        assertEquals("C-F and C-G followed by three letters for most aircraft\nC-I for basic ultralights",
                ((TextView) card.findViewById(R.id.notes)).getText().toString());
        View container = card.findViewById(R.id.container);

        // The exit animation slides the card out, then closes the screen.
        card.findViewById(R.id.close).performClick();
        // The close tap starts an animation instead of finishing at once. Advancing the main
        // looper's clock by one second runs it to the end; only then is the container gone and the
        // activity finishing.
        assertFalse(card.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, container.getVisibility());
        assertTrue(card.isFinishing());
    }

    @Test
    public void storageIsExplainedThenAskedForAndTheGridFetchesFlags() throws Exception {
        // try-with-resources stops the server when the block ends.
        try (TestServer server = new TestServer(Paths.get("stubs/server/data"))) {
            ActivityRegCodes screen = openExtra(3);
            AlertDialog why = (AlertDialog) dialog();
            assertTrue(shadowOf(why).getMessage().toString().contains("flag images used in this section have been moved online"));
            // The positive button leads to the permission request checked next.
            why.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Screens.idle();
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            assertEquals(AppConstants.READ_WRITE_PERMISSIONS_REQUEST_CODE, asked.requestCode);
            assertEquals(Arrays.asList(AppConstants.READ_WRITE_PERMISSIONS), Arrays.asList(asked.requestedPermissions));

            // One denied result per requested permission; the arrays must line up.
            int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
            Screens.idle();
            AlertDialog refused = (AlertDialog) dialog();
            assertEquals("Flag images cannot be obtained without allowing this permission.", shadowOf(refused).getMessage().toString());
            refused.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            Screens.idle();
            // The refusal dialog's negative button records a new permission request, so the last
            // request is no longer the first one. No flag file is written meanwhile.
            assertNotSame(asked, shadowOf(screen).getLastRequestedPermission());
            assertFalse(stored("Flags", "flag_australia.png").exists());

            // Grants storage before reporting the granted result. The shown code does not prove
            // that the grid checks the permission itself when fetching.
            grantStorage();
            int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            RecyclerView grid = screen.findViewById(R.id.rv);
            // Polls until the Australia cell holds the 64 px wide image and the file under Flags
            // is fully saved. Only then does the cell switch to FIT_XY.
            waitFor(() -> imageWidth(cell(grid, "Australia").findViewById(R.id.flag)) == 64
                    && saved(stored("Flags", "flag_australia.png")));
            assertEquals(ImageView.ScaleType.FIT_XY, cell(grid, "Australia").<ImageView>findViewById(R.id.flag).getScaleType());
        }
    }

    @Test
    public void aStoredFlagShowsWithTheServerStoppedAndAMissingOneKeepsThePlaceholder() throws Exception {
        grantStorage();
        ActivityRegCodes screen;
        try (TestServer server = new TestServer(Paths.get("stubs/server/data"))) {
            screen = openExtra(3);
            ActivityRegCodesItem japan = openCard(screen, "Japan");
            // A country with no notes shows "-".
            assertEquals("-", ((TextView) japan.findViewById(R.id.notes)).getText().toString());
            ActivityRegCodesItem australia = openCard(screen, "Australia");
            waitFor(() -> imageWidth(australia.findViewById(R.id.flag)) == 64 && saved(stored("Flags", "flag_australia.png")));
            ImageView noFlag = japan.findViewById(R.id.flag);
            // With no flag for Japan, the card keeps the 36 px placeholder in FIT_CENTER, and no
            // file is stored.
            assertEquals(36, imageWidth(noFlag));
            assertEquals(ImageView.ScaleType.FIT_CENTER, noFlag.getScaleType());
            assertFalse(stored("Flags", "flag_japan.png").exists());
        }
        // The server is stopped here, so the 64 px Australia image in both a new card and a new
        // grid must come from the stored file.
        ActivityRegCodesItem again = openCard(screen, "Australia");
        waitFor(() -> imageWidth(again.findViewById(R.id.flag)) == 64);
        ActivityRegCodes gridAgain = openExtra(3);
        waitFor(() -> imageWidth(cell(gridAgain.findViewById(R.id.rv), "Australia").findViewById(R.id.flag)) == 64);
    }
}
