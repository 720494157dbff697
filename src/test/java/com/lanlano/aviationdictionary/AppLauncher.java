/*
 * Starts the package's launch activity under Robolectric and sets it up. While each activity
 * starts another, it builds the next one from the recorded intent. It then prints the last
 * activity's title and the texts of its visible views, walking the view tree from the decor view.
 */
package com.lanlano.aviationdictionary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: does the Android launcher's part under Robolectric. It starts the
 * manifest's MAIN/LAUNCHER activity, follows the activities it starts, and prints the activity on
 * screen and the texts it shows. Run it with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Running pending main-looper work lets the activity start its next activity before
            // the shadow is asked for it.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Started " + type.getSimpleName());
            // Returns null when no activity was started, which ends the loop at the last screen.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("On screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        printTexts(activity.getWindow().getDecorView());
    }

    /**
     * A view that is not VISIBLE is skipped along with its whole subtree. For an AdapterView,
     * every adapter item is built with getView and a null convertView, so items that are not laid
     * out are printed too. Its laid-out children are not walked a second time. Other ViewGroups
     * are walked child by child.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                printTexts(list.getAdapter().getView(i, null, list));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
