/*
 * Hosts the airport codes screen: a ViewPager whose pages come from AirportCodesViewPagerAdapter,
 * with a styled tab strip, a toolbar and a banner ad. If storage permission is missing at
 * creation, it explains why and requests it through EasyPermissions. The system result comes back
 * through onRequestPermissionsResult and is routed to onPermissionsGranted or onPermissionsDenied.
 * A grant makes the two airport fragments' static adapters rebind their rows. finish keeps a close
 * counter in shared preferences and shows an interstitial once the counter reaches the threshold.
 */
package com.lanlano.aviationdictionary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.lanlano.aviationdictionary.adapters.AirportCodesViewPagerAdapter;
import com.lanlano.aviationdictionary.utils.App;
import com.lanlano.aviationdictionary.utils.AppConstants;
import com.lanlano.aviationdictionary.utils.CommonMethods;
import com.lanlano.aviationdictionary.utils.Dictionary;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ActivityAirports extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Default shared preferences, plus one editor kept for the life of the activity; finish uses
     * them to store the close counter.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) getApplication();

        setContentView(R.layout.activity_airports);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_thin);

        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_more_thin));

        Dictionary.customiseToolbarFont(this, toolbar);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pagerTabStrip);

        AirportCodesViewPagerAdapter pagerAdapter = new AirportCodesViewPagerAdapter(getSupportFragmentManager(), 2);

        pagerTabStrip.setDrawFullUnderline(true);
        pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.white));

        // Only the strip's current TextView children are restyled, to 15 sp in a light sans-serif
        // face.
        int count = pagerTabStrip.getChildCount();

        for (int i = 0; i < count; i++) {
            View nextChild = pagerTabStrip.getChildAt(i);
            if (nextChild instanceof TextView) {
                TextView textViewToConvert = (TextView) nextChild;

                textViewToConvert.setTextSize(15);
                textViewToConvert.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            }
        }

        viewPager.setAdapter(pagerAdapter);

        FrameLayout adViewContainer = (FrameLayout) findViewById(R.id.adViewContainer);
        app.loadBanner(ActivityAirports.this, adViewContainer);

        // This check runs on every creation of the screen, so the explanation dialog reappears
        // each time the permission is still missing, including after a denial.
        if (!CommonMethods.isReadWritePermissionsGranted(this)) {
            showReadWritePermissionsDialog();

        }
    }

    /**
     * Explains why storage access is wanted. Only Okay starts the system request; No just closes
     * the dialog.
     */
    private void showReadWritePermissionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("In an attempt to reduce the application size, the flag images used " +
                "in this section have been moved online. Allow the application to access your " +
                "storage so that they can be downloaded as you use the application for a better " +
                "experience.")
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

                        // The same request code is used for this request and the retry after a
                        // denial.
                        EasyPermissions.requestPermissions(ActivityAirports.this,
                                "Permission required to download flags", AppConstants.READ_WRITE_PERMISSIONS_REQUEST_CODE,
                                AppConstants.READ_WRITE_PERMISSIONS);
                    }
                });

        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Passing the raw result to EasyPermissions, with this activity as receiver, is what
        // routes it to onPermissionsGranted or onPermissionsDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The fragments' adapters are static fields that can be null, hence the checks;
        // notifyDataSetChanged makes each list rebind its rows.
        if (FragmentAirports_All.adapter != null) {
            FragmentAirports_All.adapter.notifyDataSetChanged();
        }

        if (FragmentAirports_Favourites.adapter != null) {
            FragmentAirports_Favourites.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Button roles are swapped compared with the first dialog: here the negative button
        // retries the request and the positive one only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Flag images cannot be obtained without allowing this permission.")
                .setNegativeButton("Allow Permission", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        EasyPermissions.requestPermissions(ActivityAirports.this,
                                "Permission required to download flags", AppConstants.READ_WRITE_PERMISSIONS_REQUEST_CODE,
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
        // The counter defaults to 0 when it has never been stored.
        int closeCount = prefs.getInt(AppConstants.PREFS_NEXT_AD_COUNT, 0);

        // Without a loaded interstitial the counter is neither advanced nor saved, so closes are
        // counted only while an ad is set.
        if (app.mInterstitialAd != null) {

            // Counts below the threshold are incremented; the close that reads a count at or above
            // it shows the ad and resets to 0. With a threshold of 3, counts go 0→1, 1→2, 2→3, and
            // the fourth close shows the ad.
            if (closeCount >= AppConstants.PREFS_SHOW_INTERSTITIAL_AD_THESHOLD) {

                app.setFullScreenAdDismissedListener(new App.OnFullScreenAdDismissedListener() {
                    @Override
                    public void OnFullScreenAdDismissed() {
                        ActivityAirports.this.finish();
                    }
                });

                // super.finish below runs right after show is called, without waiting for the ad
                // to be dismissed.
                app.mInterstitialAd.show(this);

                editor.putInt(AppConstants.PREFS_NEXT_AD_COUNT, 0);
            } else {
                closeCount++;
                editor.putInt(AppConstants.PREFS_NEXT_AD_COUNT, closeCount);
            }

            // commit writes synchronously, so the new count is stored before the activity
            // finishes.
            editor.commit();

        } else {
            Log.e("TAG", "The interstitial wasn't loaded yet.");
        }

        // Logs the value read before any reset when the ad was shown, or the incremented value
        // otherwise.
        Log.e("Close Count", String.valueOf(closeCount));

        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through the overridden finish, so it counts toward the
            // interstitial.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
