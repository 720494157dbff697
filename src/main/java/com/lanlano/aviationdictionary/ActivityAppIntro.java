/*
 * Runs an AppIntro2 slideshow built in onCreate. When the user finishes or skips it, the code
 * records in default shared preferences that the first launch is over, then opens MainActivity.
 */
package com.lanlano.aviationdictionary;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntro2Fragment;

/**
 * First-run introduction with five slides; Done and Skip lead into MainActivity.
 */
public class ActivityAppIntro extends AppIntro2 {
    /**
     * Default preferences and their editor, kept so onDonePressed can write the first_launch flag.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        // Each slide gets a title, a description, an image and the same dark primary background
        // colour.
        addSlide(AppIntro2Fragment.newInstance("Welcome to Aviation Dictionary",
                "Your simple trusted offline dictionary",
                R.drawable.app_intro_1, getResources().getColor(R.color.colorPrimaryDark)));

        addSlide(AppIntro2Fragment.newInstance("Search", "Search the dictionary and quickly find required words and abbreviations",
                R.drawable.app_intro_2, getResources().getColor(R.color.colorPrimaryDark)));

        addSlide(AppIntro2Fragment.newInstance("Bookmark", "Bookmark your favourite words and abbreviations and have them shown in their own Bookmark list",
                R.drawable.app_intro_3, getResources().getColor(R.color.colorPrimaryDark)));

        addSlide(AppIntro2Fragment.newInstance("Contribute", "Something missing? Contribute it and add to the continued growth of the Dictionary",
                R.drawable.app_intro_4, getResources().getColor(R.color.colorPrimaryDark)));

        addSlide(AppIntro2Fragment.newInstance("Extras", "Take a look at the Extras section for more useful aviation information",
                R.drawable.app_intro_5, getResources().getColor(R.color.colorPrimaryDark)));

        showSkipButton(true);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // commit writes synchronously, so the flag is stored before MainActivity starts.
        editor.putBoolean("first_launch", false);
        editor.commit();
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the intro, so pressing back from MainActivity does not return here.
        finish();
        super.onDonePressed(currentFragment);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // Skip runs the same path as Done, so skipping also sets first_launch to false.
        onDonePressed(currentFragment);
    }
}
