/*
 * Robolectric tests of the launch path: on a first launch the splash screen starts
 * ActivityAppIntro and finishes, and ending the intro with Done or Skip stores first_launch as
 * false, finishes it and opens MainActivity on the dictionary. A later launch, with first_launch
 * already false, must send the splash screen straight to MainActivity.
 */
package com.lanlano.aviationdictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private ActivityAppIntro firstLaunch() throws Exception {
        ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
        // Preferences start empty in each test, so the splash screen takes the first-launch path
        // to the intro.
        ActivityAppIntro intro = Screens.next(splash);
        assertTrue(splash.isFinishing());
        return intro;
    }

    private void assertOnTheWords(ActivityAppIntro intro) throws Exception {
        // first_launch is read with a default of true, so false here can only come from the intro
        // having stored it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(intro).getBoolean("first_launch", true));
        assertTrue(intro.isFinishing());
        MainActivity main = Screens.next(intro);
        assertEquals("Dictionary", main.getSupportActionBar().getTitle());
        // The dictionary list is reached through a static field of FragmentDictionary; 28 words
        // are expected, the first being Above Ground Level.
        assertEquals(28, FragmentDictionary.lv.getCount());
        TextView first = FragmentDictionary.lv.getAdapter().getView(0, null, FragmentDictionary.lv).findViewById(R.id.text1);
        assertEquals("Above Ground Level", first.getText().toString());
    }

    @Test
    public void doneOnTheLastSlideOpensTheWords() throws Exception {
        ActivityAppIntro intro = firstLaunch();
        // Four Next taps move from slide 1 to slide 5, where Done ends the intro.
        for (int slide = 1; slide < 5; slide++) Screens.click(intro, "Next");
        Screens.click(intro, "Done");
        assertOnTheWords(intro);
    }

    @Test
    public void skipEndsTheIntroTheSameWay() throws Exception {
        ActivityAppIntro intro = firstLaunch();
        Screens.click(intro, "Skip");
        assertOnTheWords(intro);
    }

    @Test
    public void laterLaunchGoesStraightToTheWords() throws Exception {
        // Stored before the splash screen is built, so its choice sees a later launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("first_launch", false).commit();
        ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
        Intent next = org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
