package com.lanlano.aviationdictionary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlano.aviationdictionary.adapters.DialingCodesRecyclerViewAdapter;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.utils.App;
import com.lanlano.aviationdictionary.utils.AppConstants;
import com.lanlano.aviationdictionary.utils.CommonMethods;
import com.lanlano.aviationdictionary.utils.Dictionary;

import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Lists the international dialling codes in the order chosen from the Sort menu (kept in
 * "dialing_codes_order", country A-Z at first), with their flags, and a banner ad; may show an
 * interstitial when the screen is closed.
 */
public class ActivityIntlDialingCodes extends AppCompatActivity {

    private App app;
    private SharedPreferences prefs;
    private RecyclerView rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) getApplication();

        setContentView(R.layout.activity_intl_dialing_codes);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("International Dialing Codes");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_thin);
        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_more_thin));
        Dictionary.customiseToolbarFont(this, toolbar);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        app.loadBanner(this, findViewById(R.id.adViewContainer));

        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        showCodes();

        // The adapter fetches and stores flags only while the storage permissions are held.
        if (!CommonMethods.isReadWritePermissionsGranted(this)) {
            EasyPermissions.requestPermissions(this, "Permission required to download flags",
                    AppConstants.READ_WRITE_PERMISSIONS_REQUEST_CODE, AppConstants.READ_WRITE_PERMISSIONS);
        }
    }

    /** Rebinds the rows once the permissions are granted, so that their flags load. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (CommonMethods.isReadWritePermissionsGranted(this)) {
            rv.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Counts closes in "next_ad_count" as the other Extras screens do, showing the interstitial on
     * every fifth counted close.
     */
    @Override
    public void finish() {
        Dictionary.countCloseForInterstitial(this, app, prefs);
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.action_sort, Menu.NONE, "Sort");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_sort) {
            openSortDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /** The registration prefixes' sort dialog, for the four orders of fetchAllDialingCodes. */
    private void openSortDialog() {
        final RadioGroup group = (RadioGroup) LayoutInflater.from(this).inflate(R.layout.activity_reg_codes_sort_menu_dialog, null);
        final List<Integer> buttons = Arrays.asList(R.id.country_az, R.id.country_za, R.id.code_az, R.id.code_za);
        final List<String> orders = Arrays.asList("coaz", "coza", "caz", "cza");
        group.check(buttons.get(orders.indexOf(prefs.getString("dialing_codes_order", "coaz"))));
        new AlertDialog.Builder(this).setTitle("Sort").setView(group).setCancelable(false)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        prefs.edit().putString("dialing_codes_order", orders.get(buttons.indexOf(group.getCheckedRadioButtonId()))).commit();
                        showCodes();
                    }
                }).show();
    }

    /** Lists the codes in the order kept in "dialing_codes_order", country A-Z at first. */
    private void showCodes() {
        rv.setAdapter(new DialingCodesRecyclerViewAdapter(this, new DictionaryDatabase(this).fetchAllDialingCodes(prefs.getString("dialing_codes_order", "coaz"))));
    }
}
