/*
 * Shows standard phraseology entries as a single scrollable list read from the dictionary
 * database, with a banner ad, a scroll-to-top button and an options menu for help, error reports
 * and an ad-removal link. onCreate opens DictionaryDatabase, fetches one cursor and passes it to
 * StandardPhraseologyRecyclerViewAdapter; the cursor and the database stay open until onDestroy.
 * Closing the screen through back or the toolbar home item runs finish, which updates a close
 * counter in shared preferences and shows the application's interstitial when the counter reaches
 * a threshold. The help dialog sets HTML text with clickable links whose underlines noUnderline
 * removes.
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
import com.lanlano.aviationdictionary.adapters.VSpeedsRecyclerViewAdapter;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.utils.App;
import com.lanlano.aviationdictionary.utils.AppConstants;
import com.lanlano.aviationdictionary.utils.Dictionary;
import com.lanlano.aviationdictionary.utils.NoUnderlineURL;

public class ActivityVSpeeds extends AppCompatActivity {

    private NestedScrollView scrollView;
    private FloatingActionButton fab;
    private App app;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private DictionaryDatabase db;
    /**
     * Each cursor feeds one of the two adapters and has to stay open until onDestroy closes it.
     */
    private Cursor cursor, cursor1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast to App so that its banner and interstitial helpers can be used.
        app = (App) getApplication();
        setContentView(R.layout.activity_vspeeds);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_back_thin);

        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_more_thin));
        Dictionary.customiseToolbarFont(this, toolbar);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The editor is kept for finish, which stores the close counter through it.
        editor = prefs.edit();

        scrollView = findViewById(R.id.scrollView);
        RecyclerView rv = findViewById(R.id.rv);
        RecyclerView rv1 = findViewById(R.id.rv1);
        fab = findViewById(R.id.fab);

        db = new DictionaryDatabase(this);

        FrameLayout adContainerView = findViewById(R.id.adViewContainer);
        // Loads a banner into this container.
        app.loadBanner(this, adContainerView);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        // Each RecyclerView needs a layout manager of its own; one instance cannot be attached to
        // two lists.
        LinearLayoutManager llm1 = new LinearLayoutManager(this);

        rv.setLayoutManager(llm);
        rv1.setLayoutManager(llm1);

        cursor = db.fetchAllRegulatoryVSpeeds();
        // Both queries run on the same open database and are kept in fields so onDestroy can close
        // them.
        cursor1 = db.fetchAllOtherVSpeeds();

        VSpeedsRecyclerViewAdapter adapter = new VSpeedsRecyclerViewAdapter(cursor);
        VSpeedsRecyclerViewAdapter adapter1 = new VSpeedsRecyclerViewAdapter(cursor1);

        rv.setAdapter(adapter);
        rv1.setAdapter(adapter1);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Past 10 pixels of scroll the button shows; back within 10 pixels of the top it
                // hides.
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
                // Scrolls both lists back to the top together, because they share this one scroll
                // view.
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Both cursors are closed before the database that created them.
        cursor.close();
        cursor1.close();
        db.close();
        super.onDestroy();
    }

    @Override
    public void finish() {
        int adsCount = prefs.getInt(AppConstants.PREFS_NEXT_AD_COUNT, 0);

        // If no interstitial is loaded, the stored counter is left unchanged.
        if (app.mInterstitialAd != null) {
            // For example, with a threshold of 2, closes reading 0 and 1 store 1 and 2, and a
            // close reading 2 shows the ad and resets the counter to 0.
            if (adsCount >= AppConstants.PREFS_SHOW_INTERSTITIAL_AD_THESHOLD) {
                // Once the ad is dismissed, finish is called again; it then reads the reset value
                // 0 and stores 1.
                app.setFullScreenAdDismissedListener(new App.OnFullScreenAdDismissedListener() {
                    @Override
                    public void OnFullScreenAdDismissed() {
                        ActivityVSpeeds.this.finish();
                    }
                });
                app.mInterstitialAd.show(this);
                editor.putInt(AppConstants.PREFS_NEXT_AD_COUNT, 0);
            } else {
                adsCount++;
                editor.putInt(AppConstants.PREFS_NEXT_AD_COUNT, adsCount);
            }
            // Written synchronously, so the updated count is stored before super.finish runs.
            editor.commit();
        } else {
            Log.e("TAG", "The interstitial wasn't loaded yet.");
        }

        // Logs the count as read, or as incremented, in every branch.
        Log.e("Close Count", String.valueOf(adsCount));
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
        // After a handled item runs, control still falls through to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_info:
                openHelpDialog();
                break;
            case R.id.action_report_an_error: {
                Intent intent = new Intent(this, ActivityReportAnError.class);
                // Tells the report screen which section the report came from, with 0 as its "id".
                intent.putExtra("type", "V Speeds");
                intent.putExtra("id", 0);
                startActivity(intent);
                break;
            }
            case R.id.action_remove_ads: {
                // Starts whichever activity handles ACTION_VIEW for this URL.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lanlano.aviationdictionary.pro"));
                startActivity(browserIntent);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void openHelpDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.activity_vspeeds_help_dialog, null);

        TextView text = dialogView.findViewById(R.id.text);
        // This text contains no anchor tags, so noUnderline finds no link spans and returns it
        // with its bold styling unchanged.
        text.setText(noUnderline(Html.fromHtml("In aviation, <b>V Speeds</b> are standard terms used to define airspeeds important or useful to the operation of all aircraft. These speeds are derived from data obtained by aircraft designers and manufacturers during flight testing and verified in most countries by government flight inspectors during aircraft <b>type-certification</b> testing. Using them is considered a best practice to maximise aviation safety, aircraft performance or both.")));
        // Keeps links tappable if the text ever contains them.
        text.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("V Speeds")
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
        // Iterates over the array that getSpans returns, so changing the spans during the loop is
        // safe for the iteration.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class))
        {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            span = new NoUnderlineURL(span.getURL());
            // The new span is placed over the same range, with flags 0.
            text.setSpan(span, start, end, 0);
        }
        return text;
    }
}
