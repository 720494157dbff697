/*
 * Builds an About screen that shows app and database versions, opens support email and web links,
 * and shows legal texts from assets in dialogs. onCreate wires the toolbar, version labels and
 * click handlers, and starts loading an interstitial ad. Each legal item calls openDialog, which
 * reads an HTML asset through readAssetFile into a WebView inside an AlertDialog. Every exit
 * through finish, including the toolbar home arrow, updates a close counter in default shared
 * preferences and shows the ad once the counter reaches a threshold. finish relies on the
 * preference fields and the ad that onCreate sets up.
 */
package com.lanlano.aviationdictionary;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.utils.AppConstants;
import com.lanlano.aviationdictionary.utils.Dictionary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class ActivityAbout extends AppCompatActivity {
    /**
     * Both preference fields are set in onCreate and used only in finish, where they hold the
     * close counter that paces interstitial ads.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Shared between the load listener set in onCreate and finish, which both shows it and swaps
     * its listener.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayShowHomeEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_back_thin);
        mToolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_more_thin));
        Dictionary.customiseToolbarFont(this,mToolbar);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        TextView mAppVersion = findViewById(R.id.appVersion);
        TextView mDbVersion = findViewById(R.id.dbVersion);
        TextView mSupportEmail = findViewById(R.id.supportEmail);
        TextView mLegalChangeLog = findViewById(R.id.legalChangeLog);
        TextView mLegalEula = findViewById(R.id.legalEula);
        TextView mLegalCopyright = findViewById(R.id.legalCopyright);
        TextView mLegalLicenses = findViewById(R.id.legalLicenses);
        LinearLayout mTwitter = findViewById(R.id.twitterBtn);
        ImageView mAppstore = findViewById(R.id.appstoreLink);

        mAppVersion.setText("v1.9.2-free");
        DictionaryDatabase mDbHelper = new DictionaryDatabase(this);
        // The version comes from the database helper as a number and gets ".0" appended, so a
        // value of 6 shows as "Database: 6.0".
        mDbVersion.setText("Database: " + mDbHelper.getCurrentDbVersion() + ".0");


        //Admob
        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        // Keeps an ad ready: a failed load logs the error and asks for a new ad at once, and a
        // closed ad starts the next load.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.e("Ads", error.getMessage());
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        });

        mSupportEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.setType("message/rfc822");
                String[] recipients = {"support@helpdesk.example"};
                emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Aviation Dictionary (Free) - Help/Support - DB6");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                // Asking the package manager for a matching activity first means startActivity
                // only runs when some app can take the intent, so a device without an email client
                // gets the toast instead of a launch failure.
                final PackageManager pm = getPackageManager();
                final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);

                boolean emailAppAvailable = false;
                if (matches.size() > 0) {
                    emailAppAvailable = true;
                }

                if(emailAppAvailable) {
                    startActivity(emailIntent);
                } else {
                    Toast.makeText(ActivityAbout.this, "No app to handle this. Please install an Email app client.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mLegalChangeLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog("change_log");
            }
        });

        mLegalEula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog("eula");
            }
        });

        mLegalCopyright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog("copyright_notice");
            }
        });

        mLegalLicenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog("licenses");
            }
        });

        mAppstore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.apple.com/app/idYOUR_APP_ID"));
                startActivity(browserIntent);
            }
        });

        mTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.twitter.com/SampleHandle"));
                startActivity(browserIntent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow goes through this class's finish, so leaving by the arrow counts
        // toward the next ad just like the back button.
        int id = item.getItemId();
        switch(id) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The type string picks one of four assets and titles; any other value leaves the title empty
     * and the WebView with no content, but the dialog still opens.
     */
    private void openDialog(String type) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View legalDialog = inflater.inflate(R.layout.fragment_settings_dialog, null);
        WebView webView = legalDialog.findViewById(R.id.webView);

        String dialogTitle = "";

        if (type.equals("change_log")) {
            // A null base URL loads the asset HTML as plain data, so it is shown with no page
            // address behind it.
            webView.loadDataWithBaseURL(null, readAssetFile("change_log.html"), "text/html", "UTF-8", null);
            dialogTitle = "Change Log";
        }

        if (type.equals("eula")) {
            webView.loadDataWithBaseURL(null, readAssetFile("eula.html"), "text/html", "UTF-8", null);
            dialogTitle = "END USER LICENSE AGREEMENT";
        }

        if (type.equals("licenses")) {
            webView.loadDataWithBaseURL(null, readAssetFile("third_party_licenses.html"), "text/html", "UTF-8", null);
            dialogTitle = "Third Party Licenses";
        }

        if (type.equals("copyright_notice")) {
            webView.loadDataWithBaseURL(null, readAssetFile("copyright_notice.html"), "text/html", "UTF-8", null);
            dialogTitle = "Copyright Notice";
        }

        // The single Ok button only dismisses the dialog; nothing is stored or returned.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(dialogTitle)
                .setView(legalDialog)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton){
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Reads an asset file into one string; on a read error the message is appended as red HTML
    private String readAssetFile(String fileName) {
        String ret = "";
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = null;
        try {
        // Assets are opened with the platform default charset, while the WebView is later told the
        // text is UTF-8.
        reader =   new BufferedReader(new InputStreamReader(getResources().getAssets().open(fileName)));
        String line;
        while ((line = reader.readLine()) != null) {
        // readLine strips line endings and none are added back, so the last word of one line runs
        // into the first word of the next.
        stringBuilder.append(line);
        }
        } catch (IOException e) {
        ret = "<p><font color='red'>" + e.getMessage() + "</font></p>";
        // Lines read before the error stay in the builder, so a partly read file shows its start
        // followed by the red message.
        stringBuilder.append(ret);
        } finally {
            // A failure while closing is ignored so it cannot replace the text already built.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e2) {

                }
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public void finish() {
        // A missing counter starts at 0.
        int currentCount = prefs.getInt(AppConstants.PREFS_NEXT_AD_COUNT, 0);
        if (mInterstitialAd.isLoaded()) {
            // For example, with a threshold of 3, closings at counts 0, 1 and 2 only add one each,
            // and the closing that finds 3 shows the ad and resets to 0.
            if (currentCount >= AppConstants.PREFS_SHOW_INTERSTITIAL_AD_THESHOLD) {
                mInterstitialAd.show();
                // This listener replaces the reload listener from onCreate, so closing this ad
                // calls finish again instead of loading another ad.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        ActivityAbout.this.finish();
                    }
                });
                editor.putInt(AppConstants.PREFS_NEXT_AD_COUNT, 0);
            } else {
                // The counter moves only while an ad is loaded; closing before any ad has loaded
                // leaves the stored count as it was.
                currentCount = currentCount + 1;
                editor.putInt(AppConstants.PREFS_NEXT_AD_COUNT, currentCount);
            }
            // commit writes synchronously, so the new count is saved before the activity goes
            // away.
            editor.commit();
        } else {
            Log.e("TAG", "The interstitial wasn't loaded yet.");
        }
        Log.e("Close Count", String.valueOf(currentCount));

        // The activity finishes at once even when the ad was just shown; the ad appears on top of
        // whatever screen comes next.
        super.finish();
    }
}
