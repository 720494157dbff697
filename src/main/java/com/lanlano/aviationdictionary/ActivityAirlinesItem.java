/*
 * Shows one airline record, looked up by the id passed in the launching intent, as a
 * collapsing-toolbar detail screen with a banner ad. init queries DictionaryDatabase into the
 * field c, then fills the text views, the toolbar title, the aircraft image and the social icons
 * from that cursor. The social-icon click listeners read c only when tapped, so they see whichever
 * cursor init loaded last. The aircraft image comes from app storage when a copy exists; otherwise
 * it is fetched from the site (only with storage permission) and then handed to SaveImageTask.
 * onDestroy closes the cursor and then the database.
 */
package com.lanlano.aviationdictionary;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.utils.App;
import com.lanlano.aviationdictionary.utils.AppConstants;
import com.lanlano.aviationdictionary.utils.CommonMethods;
import com.lanlano.aviationdictionary.utils.Dictionary;
import com.lanlano.aviationdictionary.utils.SaveImageTask;

import java.io.File;

public class ActivityAirlinesItem extends AppCompatActivity {
    private App app;

    private ImageView airline_aircraft;
    private TextView iata, icao, callsign,
            founded,
            hubs,
            country, headquarters,
            website;
    private EditText flightNumber;
    private ImageView facebook, twitter, instagram, linkedin;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Row id taken from the intent extra "id" and passed to fetchAirlineCode on every init.
     */
    private long id;
    /**
     * Cursor for the current airline row. init replaces it and onDestroy closes it. The
     * social-icon listeners read it at click time, so it must stay open while the screen is shown.
     */
    private Cursor c;
    private DictionaryDatabase db;
    private LinearLayout socialContainer;
    /**
     * Built once in onCreate and reused for both the local and the remote image loads in init.
     */
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) getApplication();

        setContentView(R.layout.activity_airlines_item);

        // getLongExtra returns the default 0 when the launching intent carries no "id" extra.
        id = getIntent().getLongExtra("id", 0);

        socialContainer = findViewById(R.id.socialContainer);

        airline_aircraft = findViewById(R.id.airline_aircraft);

        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        Toolbar toolbar = findViewById(R.id.toolbar);

        iata = findViewById(R.id.iata);
        icao = findViewById(R.id.icao);
        callsign = findViewById(R.id.callsign);
        founded = findViewById(R.id.founded);
        hubs = findViewById(R.id.hubs);
        country = findViewById(R.id.country);
        headquarters = findViewById(R.id.headquarters);
        website = findViewById(R.id.website);

        flightNumber = findViewById(R.id.flightNumber);
        TextView track = findViewById(R.id.track);

        TextView editIt = findViewById(R.id.editIt);

        facebook = findViewById(R.id.facebook);
        twitter = findViewById(R.id.twitter);
        instagram = findViewById(R.id.instagram);
        linkedin = findViewById(R.id.linkedin);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The up arrow set here is handled in onOptionsItemSelected, where android.R.id.home
        // finishes the activity.
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_thin);

        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_more_thin));

        Dictionary.customiseToolbarFont(ActivityAirlinesItem.this, toolbar);

        FrameLayout adViewContainer = findViewById(R.id.adViewContainer);
        app.loadBanner(ActivityAirlinesItem.this, adViewContainer);

        // The same light grey fill stands in while loading, for an empty URI and on failure.
        // FadeInBitmapDisplayer(400) fades each bitmap in over 400 milliseconds, and
        // resetViewBeforeLoading clears the view first so the old image is not shown during a
        // reload from onResume.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(Color.parseColor("#dcdcdc")))
                .showImageForEmptyUri(new ColorDrawable(Color.parseColor("#dcdcdc")))
                .showImageOnFail(new ColorDrawable(Color.parseColor("#dcdcdc")))
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();

        // The ImageLoader singleton must be initialised before displayImage is called, which is
        // why this comes before init().
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // The database must exist before init runs, since init queries it straight away.
        db = new DictionaryDatabase(ActivityAirlinesItem.this);
        init();

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value is parsed as a URI as it stands, so it needs to be a full link;
                // init hides this icon when the column is null or empty.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(c.getString(c.getColumnIndex("facebook"))));
                startActivity(intent);
            }
        });

        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(c.getString(c.getColumnIndex("twitter"))));
                startActivity(intent);
            }
        });

        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(c.getString(c.getColumnIndex("instagram"))));
                startActivity(intent);
            }
        });

        linkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(c.getString(c.getColumnIndex("linkedin"))));
                startActivity(intent);
            }
        });

        track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only empty text is rejected; input made only of spaces passes and is searched.
                if (flightNumber.getText().toString() == null || flightNumber.getText().toString().isEmpty()) {

                    Toast.makeText(ActivityAirlinesItem.this, "Flight number is empty",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Joins the IATA code shown in the iata view with the typed number, e.g. "XY"
                    // and "123" give "XY 123".
                    String flightNo = iata.getText().toString() + " " +
                            flightNumber.getText().toString();

                    Intent openURL = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.google.com/webhp#q=" + flightNo));
                    startActivity(openURL);
                }
            }
        });

        editIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No editing happens here; the tap only shows the upgrade dialog with this
                // message.
                Dictionary.showGoProDialog(view.getContext(), "You need to be a Pro user to edit and change " +
                        "airline information. Become a pro user today and enjoy this feature.");
            }
        });
    }

    /**
     * Runs from onCreate and again from every onResume, so on first start it runs twice and each
     * return to the foreground re-reads the record into c, closing the cursor it replaces.
     */
    private void init() {
        // Closing the previous cursor before replacing it stops a repeated call from leaving the
        // earlier query open; on the first call c is still null.
        if (c != null) c.close();
        c = db.fetchAirlineCode(id);

        // The file name is derived from the airline name: spaces become underscores, the text is
        // lower-cased and wrapped with the aircraft_ prefix and .png suffix. For example, "Sky
        // Line" becomes "aircraft_sky_line.png".
        final String imgName = "aircraft_" + c.getString(c.getColumnIndex("airline"))
                .replaceAll(" ", "_").toLowerCase() + ".png";

        if (CommonMethods.isAirlineAircraftImageStoredLocally(this, imgName)) {
            // The local copy is read from the AIRLINE_AIRCRAFT_IMAGES_DIR folder under the app's
            // external "images" files directory, and is handed to the loader as a file URI.
            File f = new File(getExternalFilesDir("images"), AppConstants.AIRLINE_AIRCRAFT_IMAGES_DIR);
            File file = new File(f.getPath()
                    + File.separator + imgName);
            ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), airline_aircraft, options);
        } else {
            // Remote path is the site_url string resource followed directly by the fixed folder
            // and the same file name, so site_url must end with a slash for the path to join
            // correctly.
            String imgPath = this.getResources().getString(R.string.site_url) +
                    "resources/airline_aircraft_images/" + imgName;

            // Without read/write permission the remote image is neither fetched nor shown.
            if (CommonMethods.isReadWritePermissionsGranted(this)) {
                ImageLoader.getInstance().displayImage(Uri.parse(imgPath).toString(), airline_aircraft, options, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        // A loaded bitmap is passed to SaveImageTask with the same directory
                        // constant and file name that the local-storage check uses.
                        if (loadedImage != null) {
                            new SaveImageTask(ActivityAirlinesItem.this, loadedImage,
                                    AppConstants.AIRLINE_AIRCRAFT_IMAGES_DIR, imgName).
                                    execute();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        }

        collapsingToolbarLayout.setTitle(c.getString(c.getColumnIndex("airline")));

        iata.setText(c.getString(c.getColumnIndex("iata")));
        icao.setText(c.getString(c.getColumnIndex("icao")));
        callsign.setText(c.getString(c.getColumnIndex("callsign")));
        founded.setText(c.getString(c.getColumnIndex("founded")));
        // Hubs are shown one per line through formatHubsText.
        hubs.setText(formatHubsText(c.getString(c.getColumnIndex("hubs"))));
        country.setText(c.getString(c.getColumnIndex("country")));
        headquarters.setText(c.getString(c.getColumnIndex("headquarters")));
        website.setText(c.getString(c.getColumnIndex("website")));

        // When all four links are empty the whole row is hidden; the checks below still run and
        // hide each icon as well.
        if (noFb(c) && noTwitr(c) && noInsta(c) && noLnkin(c)) {
            socialContainer.setVisibility(View.GONE);
        }

        // Icons are only ever hidden here, never made visible, so a non-empty link relies on the
        // layout's initial visibility.
        if (noFb(c)) {
            facebook.setVisibility(View.GONE);
        }

        if (noTwitr(c)) {
            twitter.setVisibility(View.GONE);
        }

        if (noInsta(c)) {
            instagram.setVisibility(View.GONE);
        }

        if (noLnkin(c)) {
            linkedin.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        init();
    }

    @Override
    protected void onDestroy() {
        // c is non-null here because init already ran in onCreate. The cursor is closed before the
        // database it came from.
        c.close();
        db.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_airlines_item, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id shadows the airline id field.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_more_info) {
            // The toolbar title set in init becomes the search query with spaces turned into plus
            // signs, e.g. "Sky Line" gives q=Sky+Line.
            String s = collapsingToolbarLayout.getTitle().toString().replaceAll(" ", "+");
            final String URL = "https://www.google.com/search?q=" + s;
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
            startActivity(intent);
        } else if (id == R.id.action_remove_ads) {
            // Opens the store listing of the separate pro package named here.
            final String APP_PNAME = "com.lanlano.aviationdictionary.pro";
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                    + APP_PNAME));
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * True when the facebook column is null or the empty string; a value made only of spaces
     * counts as present. The column is read twice, once for the null test and once for isEmpty.
     */
    private boolean noFb(Cursor c) {
        if (c.getString(c.getColumnIndex("facebook")) == null) {
            return true;
        } else {
            return c.getString(c.getColumnIndex("facebook")).isEmpty();
        }

    }

    /**
     * Same null-or-empty test as noFb, applied to the twitter column.
     */
    private boolean noTwitr(Cursor c) {
        if (c.getString(c.getColumnIndex("twitter")) == null) {
            return true;
        } else {
            return c.getString(c.getColumnIndex("twitter")).isEmpty();
        }

    }

    /**
     * Same null-or-empty test as noFb, applied to the instagram column.
     */
    private boolean noInsta(Cursor c) {
        if (c.getString(c.getColumnIndex("instagram")) == null) {
            return true;
        } else {
            return c.getString(c.getColumnIndex("instagram")).isEmpty();
        }

    }

    /**
     * Same null-or-empty test as noFb, applied to the linkedin column.
     */
    private boolean noLnkin(Cursor c) {
        if (c.getString(c.getColumnIndex("linkedin")) == null) {
            return true;
        } else {
            return c.getString(c.getColumnIndex("linkedin")).isEmpty();
        }

    }

    /**
     * Puts each hub on its own line, with a semicolon ending every line but the last; for example,
     * "AAA, BBB,CCC" becomes "AAA;", "BBB;", "CCC" on three lines. The ", " form is replaced first
     * so the space after the comma is dropped; the bare-comma pass then catches the rest. text
     * must not be null.
     */
    private CharSequence formatHubsText(String text) {

        String s = text;
        s = s.replaceAll(", ", ";" + System.getProperty("line.separator"));
        s = s.replaceAll(",", ";" + System.getProperty("line.separator"));

        return s;
    }
}
