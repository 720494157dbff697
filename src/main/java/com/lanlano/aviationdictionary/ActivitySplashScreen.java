/*
 * Picks the first screen on launch. It reads "first_launch" from the default shared preferences,
 * where a missing key counts as true, and opens the intro or the main screen. It finishes itself
 * either way, so Back never returns here.
 */
package com.lanlano.aviationdictionary;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

public class ActivitySplashScreen extends AppCompatActivity {

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (!firstLaunch()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        else {
            Intent intent = new Intent(this,ActivityAppIntro.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Nothing in this class writes the flag, so it stays true until other code stores false.
     */
    private boolean firstLaunch() {
        return prefs.getBoolean("first_launch", true);
    }
}
