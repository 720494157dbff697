/*
 * Shows a fixed list of measures and conversion factors, read from a string array resource, one
 * plain row each, under a styled toolbar and a banner ad. The options menu offers an info dialog,
 * an error report screen and the pro app's store page. finish() passes every close through the
 * shared interstitial counter before closing, including closes from the home arrow.
 */
package com.lanlano.aviationdictionary;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lanlano.aviationdictionary.utils.App;
import com.lanlano.aviationdictionary.utils.Dictionary;

/**
 * Shows common aviation measures and their conversion factors, with a banner ad; may show an
 * interstitial when the screen is closed.
 */
public class ActivityMeasuresAndConversionFactors extends AppCompatActivity {

    private App app;
    /**
     * Default shared preferences, which hold the close counter that finish() updates.
     */
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) getApplication();

        setContentView(R.layout.activity_measures_and_conversion_factors);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Measures & Conversion Factors");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_thin);
        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_more_thin));
        Dictionary.customiseToolbarFont(this, toolbar);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // App loads the banner into the container view taken from the layout.
        app.loadBanner(this, findViewById(R.id.adViewContainer));

        ListView list = findViewById(R.id.list);
        // Rows come straight from the resource array in its stored order, and simple_list_item_1
        // shows each string as one line of text.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.measuresAndConversionFactors)));
    }

    @Override
    public void finish() {
        // The counter runs before super.finish(). When it shows the interstitial it stores 0, and
        // the ad's dismissal calls finish() again, which counts that second call as 1.
        Dictionary.countCloseForInterstitial(this, app, prefs);
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_extras_items_general, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home arrow goes through finish(), so this close is counted like any other.
        if (id == android.R.id.home) {
            finish();
        }
        else if (id == R.id.action_info) {
            new AlertDialog.Builder(this).setTitle("Measures & Conversion Factors")
                    .setMessage("Units met in aviation and the factors that convert between them. Multiply by the factor to convert.")
                    .setPositiveButton("Ok", null).show();
        }
        else if (id == R.id.action_report_an_error) {
            Intent report = new Intent(this, ActivityReportAnError.class);
            // The report screen gets the category label and id 0, since these rows come from
            // resources and not from database rows.
            report.putExtra("type", "M & C Factors");
            report.putExtra("id", 0);
            startActivity(report);
        }
        else if (id == R.id.action_remove_ads) {
            // Only opens the pro app's store page with ACTION_VIEW; nothing changes inside this
            // app.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lanlano.aviationdictionary.pro")));
        }
        return super.onOptionsItemSelected(item);
    }
}
