/*
 * Shows V speeds as two scrollable lists, regulatory and other, read from the dictionary database,
 * with a banner ad, a scroll-to-top button and an options menu for help, error reports and an
 * ad-removal link. onCreate opens one DictionaryDatabase, fetches one cursor per list and gives
 * each its own VSpeedsRecyclerViewAdapter and LinearLayoutManager. Both cursors and the database
 * stay open until onDestroy. Every exit passes through finish, which keeps a close counter in
 * shared preferences and shows the application's interstitial once that counter reaches a
 * threshold. The help dialog renders fixed HTML through noUnderline, which swaps any link spans
 * for non-underlined ones.
 */
package com.lanlano.aviationdictionary;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanlano.aviationdictionary.adapters.StandardPhraseologyRecyclerViewAdapter;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.utils.App;
import com.lanlano.aviationdictionary.utils.AppConstants;
import com.lanlano.aviationdictionary.utils.Dictionary;
import com.lanlano.aviationdictionary.utils.NoUnderlineURL;

public class ActivityStandardPhraseology extends AppCompatActivity {
    private NestedScrollView scrollView;
    private FloatingActionButton fab;
    private App app;
    private SharedPreferences prefs;
    /**
     * One Editor is created in onCreate and reused by finish each time it writes the close
     * counter.
     */
    private SharedPreferences.Editor editor;
    private DictionaryDatabase db;
    /**
     * Backs the list adapter, so it has to stay open for as long as the RecyclerView may bind
     * rows; it is closed only in onDestroy.
     */
    private Cursor cursor;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Application must be an App, because its banner loader, interstitial ad and dismissal
        // listener are used below.
        app = (App) getApplication();
        setContentView(R.layout.activity_standard_phraseology);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_back_thin);

        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_more_thin));
        Dictionary.customiseToolbarFont(this, toolbar);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        scrollView = findViewById(R.id.scrollView);
        RecyclerView rv = findViewById(R.id.rv);
        fab = findViewById(R.id.fab);

        db = new DictionaryDatabase(this);

        FrameLayout adContainerView = findViewById(R.id.adViewContainer);
        // The banner is placed inside this container view.
        app.loadBanner(this, adContainerView);

        rv.setLayoutManager(new LinearLayoutManager(this));
        // Kept in a field rather than a local so that onDestroy can close it.
        cursor = db.fetchAllStandardPhraseologies();
        rv.setAdapter(new StandardPhraseologyRecyclerViewAdapter(cursor));

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The button appears once the content is more than 10 pixels from the top: scrollY
                // 11 shows it, while 10 or less hides it.
                if (scrollY > 10) {
                    fab.show();
                } else {
                    fab.hide();
                }
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the smooth scroll reaches the top, the listener above sees scrollY at or
                // below 10 and hides the button.
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // The cursor is closed before the database that produced it.
        cursor.close();
        db.close();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // When no counter has been stored yet, it reads as 0.
        int adsCount = prefs.getInt(AppConstants.PREFS_NEXT_AD_COUNT, 0);

        // The counter changes only while an interstitial is loaded; otherwise it keeps its value,
        // and the screen closes without an ad.
        if (app.mInterstitialAd != null) {
            // With a threshold of 3, for example, closes that read 0, 1 and 2 store 1, 2 and 3,
            // and the next close reads 3, shows the ad and stores 0.
            if (adsCount >= AppConstants.PREFS_SHOW_INTERSTITIAL_AD_THESHOLD) {
                // When the ad is dismissed, this activity's finish runs again; because the counter
                // was just reset to 0, that second pass takes the increment branch.
                app.setFullScreenAdDismissedListener(new App.OnFullScreenAdDismissedListener() {
                    @Override
                    public void OnFullScreenAdDismissed() {
                        ActivityStandardPhraseology.this.finish();
                    }
                });
                app.mInterstitialAd.show(this);
                editor.putInt(AppConstants.PREFS_NEXT_AD_COUNT, 0);
            } else {
                adsCount++;
                editor.putInt(AppConstants.PREFS_NEXT_AD_COUNT, adsCount);
            }
            // commit writes synchronously, so the new count is saved before the activity finishes.
            editor.commit();
        } else {
            Log.e("TAG", "The interstitial wasn't loaded yet.");
        }

        Log.e("Close Count", String.valueOf(adsCount));
        // Reached on every path, including straight after show is called.
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_extras_items_general, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items still fall through to super, and its result is what is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_info:
                openHelpDialog();
                break;
            case R.id.action_report_an_error: {
                Intent intent = new Intent(this, ActivityReportAnError.class);
                // The report screen receives the section name as "type" and 0 as "id".
                intent.putExtra("type", "Standard Phraseology");
                intent.putExtra("id", 0);
                startActivity(intent);
                break;
            }
            case R.id.action_remove_ads: {
                // Opens the URL in whichever app handles ACTION_VIEW.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lanlano.aviationdictionary.pro"));
                startActivity(browserIntent);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void openHelpDialog() {
        // Inflated with a null parent because the AlertDialog hosts the view.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.activity_standard_phraseology_help_dialog, null);

        TextView text = dialogView.findViewById(R.id.text);
        text.setText(noUnderline(Html.fromHtml("Standard phraseology reduces the risk that a message will be misunderstood and aids the read-back/hear-back process so that any error is quickly detected. Ambiguous or non-standard phraseology is a frequent causal or contributory factor in aircraft accidents and incidents.<br>International standards of phraseology are laid down in <b>ICAO Annex 10 Volume II Chapter 5</b> and in <b>ICAO Doc 9432 - Manual of Radiotelephony</b>. Many national authorities also publish radiotelephony manuals which amplify ICAO provisions, and in some cases modify them to suit local conditions.<br><br>Useful downloads:<br><a href=\"http://www.icao.int/Meetings/anconf12/Document%20Archive/AN10_V2_cons%5B1%5D.pdf\">ICAO Annex 10 Volume II</a><br><a href=\"http://dcaa.trafikstyrelsen.dk:8000/icaodocs/Doc%209432%20-%20Manual%20of%20Radiotelephony/DOC%209432%20-%204%20ed.%202007.pdf\">ICAO Doc 9432</a>")));
        // Without LinkMovementMethod the anchors would still be drawn, but tapping them would not
        // open anything.
        text.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Standard Phraseology")
                .setView(dialogView)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private CharSequence noUnderline (Spanned p_Text)
    {
        // Replaces link spans with ones drawn without underline
        Spannable text = new SpannableString(p_Text);
        // getSpans returns an array, so removing and adding spans inside the loop does not disturb
        // the iteration.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class))
        {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            span = new NoUnderlineURL(span.getURL());
            // The replacement covers the same start-to-end range as the removed span, with flags
            // 0.
            text.setSpan(span, start, end, 0);
        }
        return text;
    }
}
