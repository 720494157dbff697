package com.lanlano.aviationdictionary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanlano.aviationdictionary.utils.AppConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Test helpers for the Extras screens: open one from the main screen, menus, dialogs, waits. */
final class ExtrasSupport {

    private ExtrasSupport() {
    }

    /** Opens the main screen's Extras tab, taps the row at position and starts what it opens. */
    static <T extends Activity> T openExtra(int position) throws Exception {
        // UIL is a singleton: start each screen with a loader (and memory cache) of this test's app.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_extras);
        Screens.idle();
        ListView list = main.findViewById(R.id.list);
        list.performItemClick(null, position, position);
        return Screens.next(main);
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.READ_WRITE_PERMISSIONS);
    }

    /** Chooses an options-menu item as the toolbar does (fragments' items included). */
    static RoboMenuItem menu(Activity activity, int id) {
        RoboMenuItem item = new RoboMenuItem(id);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        Screens.idle();
        return item;
    }

    /** Opens the search item and types the query. */
    static void search(Activity activity, String query) {
        ((SearchView) menu(activity, R.id.action_search).getActionView()).setQuery(query, false);
        Screens.idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Checks the radio button of the open sort dialog and presses Ok. */
    static void sortBy(Activity activity, int sortMenuId, int radioId) {
        menu(activity, sortMenuId);
        android.app.AlertDialog sort = (android.app.AlertDialog) dialog();
        ((android.widget.RadioButton) sort.findViewById(radioId)).setChecked(true);
        sort.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    /** The width of the picture shown: 64 for the server's images, less for the placeholders. */
    static int imageWidth(View image) {
        android.graphics.drawable.Drawable d = ((ImageView) image).getDrawable();
        return d == null ? 0 : d.getIntrinsicWidth();
    }

    static File stored(String dir, String name) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir("images"), dir + File.separator + name);
    }

    /** True once SaveImageTask has written the file whole (a PNG ends with its IEND chunk), not just opened it. */
    static boolean saved(File file) {
        try {
            byte[] png = file.exists() ? java.nio.file.Files.readAllBytes(file.toPath()) : new byte[0];
            return png.length > 12 && new String(png, png.length - 8, 4, java.nio.charset.StandardCharsets.ISO_8859_1).equals("IEND");
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
