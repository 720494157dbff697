/*
 * Shows every Q-code from the dictionary database in a vertical list, with toolbar items for help,
 * error reports and the ad-free listing. onCreate opens the database and a cursor over all Q-codes
 * and hands that cursor to the list adapter. Both stay open until onDestroy closes them. A
 * floating button appears once the page is scrolled and returns it to the top. finish() is
 * overridden so that each close either raises a stored counter or, once the counter reaches a
 * threshold and an interstitial is loaded, shows that ad and resets the counter.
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
import com.lanlano.aviationdictionary.adapters.QCodesRecyclerViewAdapter;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.utils.App;
import com.lanlano.aviationdictionary.utils.AppConstants;
import com.lanlano.aviationdictionary.utils.Dictionary;
import com.lanlano.aviationdictionary.utils.NoUnderlineURL;

public class ActivityQCodes extends AppCompatActivity {

    private App app;
    private NestedScrollView scrollView;
    private FloatingActionButton fab;

    private SharedPreferences prefs;
    /**
     * Kept for finish(), which writes the close counter through it.
     */
    private SharedPreferences.Editor editor;
    private DictionaryDatabase db;
    /**
     * Handed to the adapter in onCreate and closed only in onDestroy, together with the database
     * that produced it.
     */
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) getApplication();

        setContentView(R.layout.activity_qcodes);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_thin);
        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_more_thin));
        Dictionary.customiseToolbarFont(this, toolbar);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        scrollView = findViewById(R.id.scrollView);
        RecyclerView rv = findViewById(R.id.rv);
        fab = findViewById(R.id.fab);
        FrameLayout adViewContainer = findViewById(R.id.adViewContainer);

        db = new DictionaryDatabase(this);

        app.loadBanner(this, adViewContainer);

        rv.setLayoutManager(new LinearLayoutManager(this));
        cursor = db.fetchAllQCodes();
        QCodesRecyclerViewAdapter adapter = new QCodesRecyclerViewAdapter(cursor);
        rv.setAdapter(adapter);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The button shows beyond 10 px of scroll. It hides at 10 px or less, which
                // includes the end of its own smooth scroll to the top.
                if (scrollY > 10) {
                    fab.show();
                }
                else {
                    fab.hide();
                }
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed before the database it came from.
        cursor.close();
        db.close();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // A missing key reads as 0, so counting starts from zero until the first write.
        int count = prefs.getInt(AppConstants.PREFS_NEXT_AD_COUNT, 0);

        // The counter only changes while an interstitial is loaded. Otherwise it stays as stored
        // and only a log line is written.
        if(app.mInterstitialAd != null) {
            // With a threshold of 3, stored counts 0, 1 and 2 are each raised by one on close. The
            // fourth close reads 3, shows the ad and stores 0.
            if(count >= AppConstants.PREFS_SHOW_INTERSTITIAL_AD_THESHOLD) {
                // Registered before show(), so dismissing the ad calls finish() again, and that
                // call runs this counter logic once more.
                app.setFullScreenAdDismissedListener(new App.OnFullScreenAdDismissedListener() {
                    @Override
                    public void OnFullScreenAdDismissed() {
                        finish();
                    }
                });
                app.mInterstitialAd.show(this);
                editor.putInt(AppConstants.PREFS_NEXT_AD_COUNT, 0);
            }
            else {
                count++;
                editor.putInt(AppConstants.PREFS_NEXT_AD_COUNT,  count);
            }
            // commit() writes synchronously, so the new count is stored before the activity
            // finishes.
            editor.commit();
        }
        else {
            Log.e("TAG", "The interstitial wasn't loaded yet.");
        }
        Log.e("Close Count", String.valueOf(count));
        // Reached on every path, including straight after show(), so the activity closes whether
        // or not an ad appears.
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

        if(id == android.R.id.home) {
            finish();
        }
        else if(id == R.id.action_info) {
            openHelpDialog();
        }
        else if(id == R.id.action_report_an_error) {
            Intent report = new Intent(this, ActivityReportAnError.class);
            // Sends the section label and a fixed id of 0 to the report screen.
            report.putExtra("type", "Q Codes");
            report.putExtra("id", 0);
            startActivity(report);
        }
        else if(id == R.id.action_remove_ads) {
            Intent removeOnClick = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lanlano.aviationdictionary.pro"));
            startActivity(removeOnClick);
        }
        // Each handled item still falls through to the superclass call.
        return super.onOptionsItemSelected(item);
    }

    private void openHelpDialog() {
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.activity_qcodes_help_dialog, null);
        final TextView info = dialogLayout.findViewById(R.id.text);
        // The HTML is parsed into styled text with link spans, and those spans are then swapped
        // for non-underlined ones.
        info.setText(noUnderline(Html.fromHtml("These are are radio signal codes. They are part of a larger set of " +
                "<a href=\"https://en.wikipedia.org/wiki/Q_code\">Q-Codes</a> allocated by the " +
                "<b>International Telecommunication Union Radiocommunication Sector</b> (<a href=\"https://en.wikipedia.org/wiki/ITU-R\">ITU-R</a>). " +
                "The <b>QAA–QNZ</b> code range includes phrases applicable primarily to the aeronautical service, " +
                "as defined by <a href=\"http://www.icao.int/\">ICAO</a>." +
                "<br><br>The majority of the Q-Codes have slipped out of common use today but some still remain part of the standard ICAO radiotelephony phraseology in aviation.")));
        // Without a link movement method the parsed links would not respond to taps.
        info.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle("Q-Codes")
                .setView(dialogLayout)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog infoDialog = mBuilder.create();
        infoDialog.show();
    }

    /**
     * Copies the parsed text into a mutable SpannableString. Each URLSpan is then removed and a
     * NoUnderlineURL with the same URL is set over the same start and end, so the text and link
     * targets are unchanged.
     */
    private CharSequence noUnderline(Spanned s) {
        SpannableString ss = new SpannableString(s);
        URLSpan[] spans = ss.getSpans(0, ss.length(), URLSpan.class);
        for(URLSpan span : spans) {
            int start = ss.getSpanStart(span);
            int end   = ss.getSpanEnd(span);
            ss.removeSpan(span);
            // The right side is evaluated first, so the URL comes from the span just removed.
            span = new NoUnderlineURL(span.getURL());
            ss.setSpan(span, start, end, 0);
        }
        return ss;
    }
}
