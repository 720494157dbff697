/*
 * Shows airline codes from the dictionary database in a list that the user can search, re-sort or
 * tap to open one entry. It also asks for storage permission so that logos and images can be
 * downloaded. The chosen sort key is read from SharedPreferences on create and kept in sortOrder.
 * Every query and every new adapter receives it, so searches and refreshes keep the chosen order.
 * Each change to the search text swaps in an adapter over a filtered cursor and switches between
 * the list and the empty view. finish counts closes in preferences and shows a loaded interstitial
 * once the count reaches a threshold.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lanlano.aviationdictionary.adapters.AirlineCodesAdapter;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.utils.App;
import com.lanlano.aviationdictionary.utils.AppConstants;
import com.lanlano.aviationdictionary.utils.CommonMethods;
import com.lanlano.aviationdictionary.utils.Dictionary;

import java.lang.reflect.Field;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements both the query listener and the permission callbacks, so it can pass itself to
 * SearchView.setOnQueryTextListener and to EasyPermissions.
 */
public class ActivityAirlines extends AppCompatActivity implements SearchView.OnQueryTextListener, EasyPermissions.PermissionCallbacks {

    private ListView lv;
    private AirlineCodesAdapter adapter;
    private DictionaryDatabase database;
    private SharedPreferences prefs;
    /**
     * One editor is shared by the sort dialog and the close counter, and each of them calls
     * commit, which writes synchronously.
     */
    private SharedPreferences.Editor editor;
    private TextView emptyView;
    private App app;

    /**
     * Holds one of the eight keys that the sort dialog pairs with its radio buttons. It is passed
     * to fetchAllAirlineCodes, searchAirlineCodes and each adapter.
     */
    private String sortOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) getApplication();

        setContentView(R.layout.activity_airlines);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_thin);
        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_more_thin));
        Dictionary.customiseToolbarFont(this, toolbar);
        lv = findViewById(R.id.list);
        emptyView = findViewById(R.id.emptyView);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        database = new DictionaryDatabase(this);

        // When nothing has been saved yet, the list starts with "iaaz", which the dialog pairs
        // with the iata_code_az button.
        sortOrder = prefs.getString("airline_codes_sort_order", "iaaz");

        Cursor cursor = database.fetchAllAirlineCodes(sortOrder);
        // The adapter gets sortOrder as well as the cursor, so a new adapter must be built
        // whenever the order changes.
        adapter = new AirlineCodesAdapter(this, cursor, sortOrder);

        FrameLayout adContainerView = findViewById(R.id.adViewContainer);
        app.loadBanner(this, adContainerView);

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(ActivityAirlines.this, ActivityAirlinesItem.class);
                // The tapped row's id from the adapter goes to the detail screen as a long extra
                // under "id".
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });

        /*We need read write permissions to download images, or
         * else they cannot be downloaded  */
        if (!CommonMethods.isReadWritePermissionsGranted(this))
            showReadWritePermissionsDialog();
    }

    /*Method to inform the user that why read write permissions
     * are needed.*/
    private void showReadWritePermissionsDialog() {
        // Shown on each create while permissions are missing. "No" only dismisses, so the prompt
        // comes back the next time this screen opens.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("In an attempt to reduce the application size, the airline logo and aircraft images used in this section have been moved online. Allow the application to access your storage so that they can be downloaded as you use the application for a better experience.")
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
                        EasyPermissions.requestPermissions(ActivityAirlines.this, "Permission required to download airline logo and aircraft images",
                                AppConstants.READ_WRITE_PERMISSIONS_REQUEST_CODE, AppConstants.READ_WRITE_PERMISSIONS);
                    }
                });
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied.
        // Both callbacks ignore requestCode, so every request here uses the same code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // After the grant, the existing adapter gets a fresh cursor in the same order and redraws,
        // so rows are rebuilt now that storage access is allowed.
        adapter.setCursor(database.fetchAllAirlineCodes(sortOrder));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The negative button, labelled "Allow Permission", requests again with the same request
        // code. The positive "Okay" just dismisses and leaves images unavailable.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Flag images cannot be obtained without allowing this permission.")
                .setNegativeButton("Allow Permission", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EasyPermissions.requestPermissions(ActivityAirlines.this, "Permission required to download flags", AppConstants.READ_WRITE_PERMISSIONS_REQUEST_CODE,
                                AppConstants.READ_WRITE_PERMISSIONS);
                    }
                })
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void finish() {
        // The count is read before the ad check, so the log line below reports it whether or not
        // an interstitial is loaded.
        int count = prefs.getInt(AppConstants.PREFS_NEXT_AD_COUNT, 0);

        /*Show interstitial on activity close*/
        if (app.mInterstitialAd != null) {
            // Example, with the threshold set to 3: stored counts 0, 1 and 2 become 1, 2 and 3 on
            // successive closes. The fourth close finds 3, shows the ad and stores 0.
            if (count >= AppConstants.PREFS_SHOW_INTERSTITIAL_AD_THESHOLD) {
                // When the ad is dismissed, the listener calls finish again on this activity,
                // which runs this counting logic once more against the stored count.
                app.setFullScreenAdDismissedListener(new App.OnFullScreenAdDismissedListener() {
                    @Override
                    public void OnFullScreenAdDismissed() {
                        ActivityAirlines.this.finish();
                    }
                });

                app.mInterstitialAd.show(ActivityAirlines.this);
                editor.putInt(AppConstants.PREFS_NEXT_AD_COUNT, 0);
            } else {
                count++;
                editor.putInt(AppConstants.PREFS_NEXT_AD_COUNT, count);
            }
            // The counter is only written when an interstitial is loaded. Closes without a loaded
            // ad leave the stored count unchanged.
            editor.commit();
        } else {
            Log.e("TAG", "The interstitial wasn't loaded yet.");
        }

        Log.e("Close Count", String.valueOf(count));
        // Runs on every path, including right after show, so the activity finishes whether or not
        // an ad appeared.
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_airlines, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_search) {
            // A new SearchView is built each time the item is chosen. The themed context from the
            // action bar makes it match the toolbar's styling.
            SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
            ImageView searchCloseButton = searchView.findViewById(R.id.search_close_btn);
            EditText searchEditText = searchView.findViewById(R.id.search_src_text);
            Typeface tf = Typeface.create("sans-serif-light", Typeface.NORMAL);
            searchEditText.setTypeface(tf);
            searchCloseButton.setImageResource(R.drawable.ic_close_thin);

            // Hide the search hint icon via reflection
            try {
                // The field is private to SearchView. If it is absent or the lookup fails, the
                // exception is caught and printed, and search still works with the icon visible.
                Field searchField = SearchView.class.getDeclaredField("mSearchHintIcon");
                searchField.setAccessible(true);
                Drawable searchIcon = (Drawable) searchField.get(searchView);
                searchIcon.setAlpha(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The view is customised before it is attached. The query listener is set last, so
            // filtering starts from the first change to the text.
            item.setActionView(searchView);

            searchView.setOnQueryTextListener(this);
        } else if (id == R.id.action_sort) {
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = li.inflate(R.layout.activity_airlines_sort_menu_dialog, null);
            final RadioButton iaaz = view.findViewById(R.id.iata_code_az);
            final RadioButton iaza = view.findViewById(R.id.iata_code_za);
            final RadioButton icaz = view.findViewById(R.id.icao_code_az);
            final RadioButton icza = view.findViewById(R.id.icao_code_za);
            final RadioButton alaz = view.findViewById(R.id.airline_az);
            final RadioButton alza = view.findViewById(R.id.airline_za);
            final RadioButton caz = view.findViewById(R.id.country_az);
            final RadioButton cza = view.findViewById(R.id.country_za);

            // Pre-selects the button that matches the current order. An unrecognised stored value
            // leaves all eight unchecked.
            if (sortOrder.equals("iaaz")) iaaz.setChecked(true);
            else if (sortOrder.equals("iaza")) iaza.setChecked(true);
            else if (sortOrder.equals("icaz")) icaz.setChecked(true);
            else if (sortOrder.equals("icza")) icza.setChecked(true);
            else if (sortOrder.equals("alaz")) alaz.setChecked(true);
            else if (sortOrder.equals("alza")) alza.setChecked(true);
            else if (sortOrder.equals("caz")) caz.setChecked(true);
            else if (sortOrder.equals("cza")) cza.setChecked(true);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Sort")
                    .setView(view)
                    .setCancelable(false)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Maps the checked button back to its key and saves it. If no button
                            // is checked, both sortOrder and the preference stay as they were, but
                            // the list is still reloaded.
                            if (iaaz.isChecked()) {
                                editor.putString("airline_codes_sort_order", "iaaz");
                                sortOrder = "iaaz";
                            } else if (iaza.isChecked()) {
                                editor.putString("airline_codes_sort_order", "iaza");
                                sortOrder = "iaza";
                            } else if (icaz.isChecked()) {
                                editor.putString("airline_codes_sort_order", "icaz");
                                sortOrder = "icaz";
                            } else if (icza.isChecked()) {
                                editor.putString("airline_codes_sort_order", "icza");
                                sortOrder = "icza";
                            } else if (alaz.isChecked()) {
                                editor.putString("airline_codes_sort_order", "alaz");
                                sortOrder = "alaz";
                            } else if (alza.isChecked()) {
                                editor.putString("airline_codes_sort_order", "alza");
                                sortOrder = "alza";
                            } else if (caz.isChecked()) {
                                editor.putString("airline_codes_sort_order", "caz");
                                sortOrder = "caz";
                            } else if (cza.isChecked()) {
                                editor.putString("airline_codes_sort_order", "cza");
                                sortOrder = "cza";
                            }

                            editor.commit();
                            dialog.dismiss();
                            // Builds a new adapter over the full table instead of updating the old
                            // one, so any search filter on screen is replaced by the complete list
                            // in the new order.
                            Cursor cursor = database.fetchAllAirlineCodes(sortOrder);
                            adapter = new AirlineCodesAdapter(ActivityAirlines.this, cursor, sortOrder);
                            lv.setAdapter(adapter);
                        }
                    });
            builder.create().show();
        } else if (id == R.id.action_remove_ads) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Opens a store listing with ACTION_VIEW. startActivity throws
            // ActivityNotFoundException if no app can handle the URL.
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.lanlano.aviationdictionary.pro"));
            startActivity(i);
        }
        // Every branch still returns the superclass result, which also covers items this switch
        // does not handle.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        try {
            // Runs on each keystroke with the trimmed text and the current order. A
            // NullPointerException from the query or adapter is swallowed, leaving the list as it
            // was.
            Cursor cursor = database.searchAirlineCodes(query.trim(), sortOrder);

            if (cursor != null) {
                adapter = new AirlineCodesAdapter(this, cursor, sortOrder);

                // moveToFirst is false on an empty cursor, so zero rows hide the list and show
                // emptyView. In that case the new adapter is kept in the field but is not attached
                // to the list.
                if (cursor.moveToFirst() && cursor.getCount() != 0) {
                    lv.setAdapter(adapter);
                    lv.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    lv.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } catch (NullPointerException ex) {

        }

        // Returning false leaves the SearchView's own handling of the text change in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing, because filtering has already happened as the text changed.
        return false;
    }
}
