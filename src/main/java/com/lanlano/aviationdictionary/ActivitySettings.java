/*
 * Hosts a PreferenceFragment built from R.xml.preferences in the settings container, under a
 * styled toolbar. The fragment's "check_db_update" entry starts a dictionary update check through
 * Api. Its summary shows the stored last-check stamp, which is read on creation and again whenever
 * the ACTION_UPDATE_VIEW_LAST_DB_CHECK broadcast arrives. The broadcast receiver is registered on
 * the activity in onCreate and unregistered in onDestroy.
 */
package com.lanlano.aviationdictionary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanlano.aviationdictionary.api.Api;
import com.lanlano.aviationdictionary.utils.AppConstants;
import com.lanlano.aviationdictionary.utils.Dictionary;

/**
 * Settings: the font sizes, the words list's section headers, the automatic update check, and
 * "Check for Database Update" with the time of the last check.
 */
public class ActivitySettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Settings");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_thin);
        Dictionary.customiseToolbarFont(this, toolbar);

        // Runs only on a fresh start: after a recreation the fragment manager has already restored
        // the fragment, and replacing it would build a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.settingsContainer, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // The event is consumed here, so the home arrow only closes the screen.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragment {

        /**
         * Set in onCreate before the receiver is registered, so showLastDbCheck has it whenever a
         * broadcast arrives.
         */
        private Preference checkForUpdate;

        // Api and NotificationMessageReceiver broadcast after storing a new last_db_check.
        private final BroadcastReceiver lastDbCheckReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showLastDbCheck();
            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            checkForUpdate = findPreference("check_db_update");
            // Returning true marks the click as handled, so the preference takes no further
            // action.
            checkForUpdate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    new Api(getActivity(), true).checkForDictionaryUpdate(false);
                    return true;
                }
            });
            showLastDbCheck();
            // Registered on the hosting activity, so onDestroy unregisters through getActivity()
            // as well. The two calls must stay paired, because unregistering a receiver that was
            // never registered throws.
            getActivity().registerReceiver(lastDbCheckReceiver, new IntentFilter(AppConstants.ACTION_UPDATE_VIEW_LAST_DB_CHECK));
        }

        @Override
        public void onDestroy() {
            getActivity().unregisterReceiver(lastDbCheckReceiver);
            super.onDestroy();
        }

        private void showLastDbCheck() {
            // Reads the fragment's shared preferences; a missing stamp shows "Never checked"
            // instead of a time.
            String lastCheck = getPreferenceManager().getSharedPreferences().getString(AppConstants.PREFS_LAST_DB_CHECK, null);
            checkForUpdate.setSummary(lastCheck == null ? "Never checked" : "Last checked: " + lastCheck);
        }
    }
}
