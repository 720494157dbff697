/*
 * Robolectric tests of the Links tab: a row opens FragmentLinks_ViewSite, whose WebView must load
 * the link's URL while progress callbacks drive the progress bar and toolbar, and whose menu can
 * hand the page to a browser and finish. Other tests check that the page reached inside the
 * WebView is shown again after recreation, and that with no network the screen loads nothing,
 * shows a dialog, finishes and counts the close in next_ad_count.
 */
package com.lanlano.aviationdictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    /** Taps the row showing the text on MainActivity's Links tab and starts the screen it opens. */
    private static FragmentLinks_ViewSite open(String row) throws Exception {
        // A fresh MainActivity per call, with the Links tab selected before the row is searched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_links);
        Screens.idle();
        assertEquals("Links", main.getSupportActionBar().getTitle());
        ((View) Screens.withText(main.getWindow().getDecorView(), row).getParent()).performClick();
        return Screens.next(main);
    }

    /**
     * Calls the WebChromeClient by hand: at 100 the bar must be gone and the toolbar show the page
     * title with the URL as subtitle; at 30 the bar must be visible again with progress 30.
     */
    private static void assertShowsPage(FragmentLinks_ViewSite site, String url) {
        WebView web = site.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        ProgressBar bar = site.findViewById(R.id.progressBar);
        Toolbar toolbar = site.findViewById(R.id.toolbar);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(web.getTitle(), toolbar.getTitle());
        assertEquals(url, toolbar.getSubtitle());
        chrome.onProgressChanged(web, 30);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(30, bar.getProgress());
        // The ad container must hold exactly one child view.
        assertEquals(1, ((FrameLayout) site.findViewById(R.id.adViewContainer)).getChildCount());
    }

    @Test
    public void linksOpenInTheWebViewAndInTheBrowser() throws Exception {
        assertShowsPage(open("ICAO"), "http://www.icao.int");
        FragmentLinks_ViewSite site = open("Weather Underground");
        assertShowsPage(site, "https://www.wunderground.com/Aviation/");

        // The menu is built by calling onCreateOptionsMenu on a RoboMenu, so item 0 is the first
        // item the screen adds.
        RoboMenu menu = new RoboMenu(site);
        site.onCreateOptionsMenu(menu);
        assertEquals("Open in Browser", menu.getItem(0).getTitle());
        site.onOptionsItemSelected(menu.getItem(0));
        Intent browser = shadowOf(site).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.wunderground.com/Aviation/", browser.getDataString());
        // Opening in the browser sends ACTION_VIEW with the page URL and also finishes the site
        // screen.
        assertTrue(site.isFinishing());
    }

    @Test
    public void theShownPageStaysAfterRotation() {
        // The screen is built directly with the url extra, without going through MainActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentLinks_ViewSite.class).putExtra("url", "http://www.icao.int");
        ActivityController<FragmentLinks_ViewSite> site = Robolectric.buildActivity(FragmentLinks_ViewSite.class, intent).setup();
        // The page the user went on to from a link on the first one.
        shadowOf((WebView) site.get().findViewById(R.id.webView)).pushEntryToHistory("http://www.icao.int/safety");
        // After recreation the last loaded URL must be the pushed history entry rather than the
        // url extra, so the shown page must be carried over.
        site.recreate();
        assertEquals("http://www.icao.int/safety", shadowOf((WebView) site.get().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void offlineLinkShowsTheDialogAndCloses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network is how the screen is made to see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FragmentLinks_ViewSite site = open("PPRuNe");
        // No URL may be loaded while offline.
        assertNull(shadowOf((WebView) site.findViewById(R.id.webView)).getLastLoadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please check your network connection.", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertTrue(site.isFinishing());
        // The close is counted for the interstitial.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("next_ad_count", 0));
    }
}
