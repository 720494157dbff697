/*
 * Shows aircraft registration prefixes from the dictionary database as a grid whose column count
 * follows the screen width, with search, a four-way sort and a help dialog in the toolbar. The
 * chosen sort order is kept in the default SharedPreferences under "order" and is read by each
 * fetch and search, so the sorted list, search results and reloads in onResume all follow it. When
 * storage permission is missing, onCreate explains why and asks through EasyPermissions, whose
 * callbacks either reload the grid or offer to ask again. Closing the screen runs the same
 * interstitial counter as ActivityQCodes.
 */
package com.lanlano.aviationdictionary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanlano.aviationdictionary.adapters.RegCodesGridAdapter;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.utils.App;
import com.lanlano.aviationdictionary.utils.AppConstants;
import com.lanlano.aviationdictionary.utils.CommonMethods;
import com.lanlano.aviationdictionary.utils.Dictionary;
import com.lanlano.aviationdictionary.utils.NoUnderlineURL;

import java.lang.reflect.Field;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ActivityRegCodes extends AppCompatActivity implements SearchView.OnQueryTextListener, EasyPermissions.PermissionCallbacks {

    private App app;
    /**
     * Replaced by the sort dialog and by each search, so onResume refreshes whichever adapter is
     * current.
     */
    private RegCodesGridAdapter adapter;
    private DictionaryDatabase db;
    private RecyclerView rv;
    private NestedScrollView scrollView;
    private FloatingActionButton fab;
    /**
     * Shown in place of the grid when a search returns no rows.
     */
    private TextView emptyView;

    /**
     * Overwritten in onCreate from the screen width. Every later adapter is built with this value,
     * so each adapter matches the span of the single GridLayoutManager set in onCreate.
     */
    private int noOfColumns = 1;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) getApplication();

        setContentView(R.layout.activity_reg_codes);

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
        rv = findViewById(R.id.rv);
        fab = findViewById(R.id.fab);
        emptyView = findViewById(R.id.emptyView);
        FrameLayout adViewContainer = findViewById(R.id.adViewContainer);

        app.loadBanner(this, adViewContainer);

        db = new DictionaryDatabase(this);
        // "coaz" is the default when no order has been saved. The same default is used at every
        // read of "order".
        Cursor cursor = db.fetchAllRegCodes(prefs.getString("order", "coaz"));

        // Computed before both the adapter and the layout manager, which each take it.
        noOfColumns = calculateNoOfColumns();

        adapter = new RegCodesGridAdapter(this, cursor, noOfColumns);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, noOfColumns);
        rv.setLayoutManager(gridLayoutManager);
        rv.setAdapter(adapter);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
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

        // Checked on every onCreate, so the explanation appears each time the screen opens while
        // permission is missing.
        if(!CommonMethods.isReadWritePermissionsGranted(this)) {
            showReadWritePermissionsDialog();
        }
    }

    /**
     * Gives one column per 100 dp of screen width, rounded down. A 1080 px wide screen at density
     * 3.0 is 360 dp, which gives 3 columns.
     */
    private int calculateNoOfColumns() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float widthDp = displayMetrics.widthPixels / displayMetrics.density;
        float scalingFactor = 100;
        return (int) (widthDp/scalingFactor);
    }

    private void showReadWritePermissionsDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        // "No" only closes the dialog. Only "Okay" starts the permission request.
        mBuilder.setMessage("In an attempt to reduce the application size, the flag images used in this section have been moved online. Allow the application to access your storage so that they can be downloaded as you use the application for a better experience.")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // EasyPermissions reports the result back through
                        // onRequestPermissionsResult, and the request code is passed along to
                        // the callbacks.
                        EasyPermissions.requestPermissions(ActivityRegCodes.this,
                                "Permission required to download flags",
                                AppConstants.READ_WRITE_PERMISSIONS_REQUEST_CODE,
                                AppConstants.READ_WRITE_PERMISSIONS);
                    }
                });
        AlertDialog permissionsDialog = mBuilder.create();
        permissionsDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passing this as the receiver lets EasyPermissions call back onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Reruns onResume, which fetches the list again and resets the grid and empty view.
        onResume();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The negative button asks for the permission again. The positive "Okay" only closes the
        // dialog.
        builder.setMessage("Flag images cannot be obtained without allowing this permission.")
                .setNegativeButton("Allow Permission", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        EasyPermissions.requestPermissions(ActivityRegCodes.this,
                                "Permission required to download flags",
                                AppConstants.READ_WRITE_PERMISSIONS_REQUEST_CODE,
                                AppConstants.READ_WRITE_PERMISSIONS);
                    }
                })
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        AlertDialog permissionsDialog = builder.create();
        permissionsDialog.show();
    }

    /**
     * Also runs right after onCreate, so adapter is never null here. It puts the full list in the
     * saved order into the current adapter, which replaces any search results on screen, and
     * shows the grid again after a search that found nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter.setCursor(db.fetchAllRegCodes(prefs.getString("order", "coaz")));
        adapter.notifyDataSetChanged();
        rv.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        // A missing key reads as 0.
        int count = prefs.getInt(AppConstants.PREFS_NEXT_AD_COUNT, 0);

        if(app.mInterstitialAd != null) {
            // With a threshold of 3, the close counter goes 0 to 1 to 2 to 3 across closes. The
            // close that reads 3 shows the ad and stores 0.
            if(count >= AppConstants.PREFS_SHOW_INTERSTITIAL_AD_THESHOLD) {
                // Set before show(), so dismissing the ad runs finish() and this counter logic
                // once more.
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
            // Runs only when an interstitial is loaded. commit() stores the count synchronously
            // before the activity closes.
            editor.commit();
        }
        else {
            Log.e("TAG", "The interstitial wasn't loaded yet.");
        }
        Log.e("Close Count", String.valueOf(count));
        // Reached on every path, including right after show().
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reg_codes, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home) {
            finish();
        }
        else if(id == R.id.action_search) {
            // A new SearchView is built each time the item is picked, using the action bar's
            // themed context. It is installed as the item's action view only after it has been
            // restyled.
            SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
            ImageView closeButtonImageView = searchView.findViewById(R.id.search_close_btn);
            EditText searchEditText = searchView.findViewById(R.id.search_src_text);
            searchEditText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            closeButtonImageView.setImageResource(R.drawable.ic_close_thin);
            try {
                // Reads the private hint-icon drawable by reflection and sets its alpha to 0 to
                // hide it. If the field is absent or the read fails, the stack trace is printed
                // and search still works.
                Field searchField = SearchView.class.getDeclaredField("mSearchHintIcon");
                searchField.setAccessible(true);
                Drawable icon = (Drawable) searchField.get(searchView);
                icon.setAlpha(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            item.setActionView(searchView);
            // Every text change then goes to onQueryTextChange below.
            searchView.setOnQueryTextListener(this);
        }
        else if(id == R.id.action_sort) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogLayout = layoutInflater.inflate(R.layout.activity_reg_codes_sort_menu_dialog, null);
            final RadioButton cAZ = dialogLayout.findViewById(R.id.code_az);
            final RadioButton cZA = dialogLayout.findViewById(R.id.code_za);
            final RadioButton coAZ = dialogLayout.findViewById(R.id.country_az);
            final RadioButton coZA = dialogLayout.findViewById(R.id.country_za);

            // Each stored order checks its matching radio button. Any other value falls back to
            // country A–Z, the same as the default.
            if(prefs.getString("order", "coaz").equals("coaz")) {
                coAZ.setChecked(true);
            }
            else if(prefs.getString("order", "coaz").equals("coza")) {
                coZA.setChecked(true);
            }
            else if(prefs.getString("order", "coaz").equals("caz")) {
                cAZ.setChecked(true);
            }
            else if(prefs.getString("order", "coaz").equals("cza")) {
                cZA.setChecked(true);
            }
            else {
                coAZ.setChecked(true);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so back presses and taps outside do not close it. Only Cancel or Ok
            // can close it.
            builder.setTitle("Sort").setView(dialogLayout).setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // If no button is checked, nothing is written and the saved order stays.
                    if(coAZ.isChecked()) {
                        editor.putString("order", "coaz");
                    }
                    else if(coZA.isChecked()) {
                        editor.putString("order", "coza");
                    }
                    else if(cAZ.isChecked()) {
                        editor.putString("order", "caz");
                    }
                    else if(cZA.isChecked()) {
                        editor.putString("order", "cza");
                    }
                    // Committed before the fetch below, so that fetch reads the new order.
                    editor.commit();
                    dialogInterface.dismiss();
                    Cursor cursor = db.fetchAllRegCodes(prefs.getString("order", "coaz"));
                    // The new adapter uses the current column count and keeps the existing layout
                    // manager. Assigning the field means later onResume calls refresh this
                    // adapter.
                    adapter = new RegCodesGridAdapter(ActivityRegCodes.this, cursor, noOfColumns);
                    rv.setAdapter(adapter);
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        else if(id == R.id.action_info) {
            openHelpDialog();
        }
        else if(id == R.id.action_remove_ads) {
            Intent removeOnClick = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lanlano.aviationdictionary.pro"));
            startActivity(removeOnClick);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default handling. Filtering already
        // happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // A NullPointerException anywhere in the search or view updates is caught and ignored,
        // which leaves the screen as it was.
        try {
            // The query is trimmed, so " G " searches for "G". Results follow the saved sort
            // order.
            Cursor cursor = db.searchRegCodes(s.trim(), prefs.getString("order", "coaz"));

            // A null cursor leaves the current grid and empty view untouched.
            if (cursor != null) {
                adapter = new RegCodesGridAdapter(this, cursor, noOfColumns);

                // moveToFirst is false on an empty cursor. In that case the empty adapter is
                // attached but hidden, and the empty view is shown.
                if (cursor.moveToFirst() && cursor.getCount() != 0) {
                    rv.setAdapter(adapter);
                    rv.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                else {
                    rv.setAdapter(adapter);
                    rv.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } catch (NullPointerException ignored) {}
        // Returning false leaves the SearchView's own handling of the change in place.
        return false;
    }

    private void openHelpDialog() {
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.activity_reg_codes_help_dialog, null);
        final TextView info = dialogLayout.findViewById(R.id.text);
        // The HTML is parsed into spans, and its links are then swapped for non-underlined ones.
        info.setText(noUnderline(
                Html.fromHtml("\"In accordance with the <a href=\"https://en.wikipedia.org/wiki/Convention_on_International_Civil_Aviation\">Convention on International Civil Aviation</a> " +
                        "(also known as the Chicago Convention), all <b>civil aircraft</b> must be <b>registered</b> with a national aviation authority (NAA) using procedures set by each country. " +
                        "Every country, even those not party to the Chicago Convention, has a NAA whose functions include the registration of civil aircraft. An aircraft can only be registered once, " +
                        "in the one jurisdiction. The NAA allocates a unique alphanumeric string to identify the aircraft, which also indicates the nationality (ie., country of registration) of " +
                        "the aircraft, and provides a legal document called a <b>Certificate of Registration</b>, one of the documents which must be carried when the aircraft is in operation.\"" +
                        "<br><br><i>Extracted from <a href=\"https://en.wikipedia.org/wiki/Aircraft_registration\"><b>Wikipedia</b></a></i>")));
        // Makes the parsed links respond to taps.
        info.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle("Registration Prefixes")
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
     * Copies the styled text into a SpannableString and replaces each URLSpan with a
     * NoUnderlineURL carrying the same URL over the same range. The text and link targets stay the
     * same, and only the span class changes.
     */
    private CharSequence noUnderline(Spanned s) {
        SpannableString ss = new SpannableString(s);
        URLSpan[] spans = ss.getSpans(0, ss.length(), URLSpan.class);
        for(URLSpan span : spans) {
            int start = ss.getSpanStart(span);
            int end   = ss.getSpanEnd(span);
            ss.removeSpan(span);
            // The old span's URL is read before the variable is reassigned.
            span = new NoUnderlineURL(span.getURL());
            ss.setSpan(span, start, end, 0);
        }
        return ss;
    }
}
