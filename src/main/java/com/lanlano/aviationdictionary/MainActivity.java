package com.lanlano.aviationdictionary;

import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanlano.aviationdictionary.api.Api;
import com.lanlano.aviationdictionary.database.BookmarksRefDatabase;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.database.updating_utils.NotificationMessageReceiver;
import com.lanlano.aviationdictionary.utils.AppConstants;
import com.lanlano.aviationdictionary.utils.Dictionary;

/**
 * Hosts the five top-level screens in one container, switched from the bottom navigation. The
 * toolbar is the support action bar before any fragment is created, since the fragments use it.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        restoreBookmarks();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Dictionary.customiseToolbarFont(this, toolbar);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showFragment(item.getItemId());
                return true;
            }
        });

        // After a recreation the fragment manager restores the fragment that was shown; the
        // bookmarks title is set here again, as FragmentBookmarks can't set it (see showFragment).
        if (savedInstanceState == null) {
            showFragment(R.id.nav_dictionary);
        } else if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentBookmarks) {
            getSupportActionBar().setTitle("Bookmarks");
        }

        // The "update complete" notification opens this screen with this action to clear itself.
        if (AppConstants.ACTION_CANCEL_NOTIFICATION.equals(getIntent().getAction())) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NotificationMessageReceiver.NOTIFICATION_ID);
        }
        if (savedInstanceState == null && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(AppConstants.PREFS_AUTO_DB_CHECK, false)) {
            new Api(this, false).checkForDictionaryUpdate(true);
        }
    }

    private void showFragment(int navigationId) {
        Fragment fragment;
        if (navigationId == R.id.nav_abbreviations) {
            fragment = new FragmentAbbrev();
        } else if (navigationId == R.id.nav_bookmarks) {
            fragment = new FragmentBookmarks();
            // FragmentBookmarks titles the platform action bar, which is null under the toolbar.
            getSupportActionBar().setTitle("Bookmarks");
        } else if (navigationId == R.id.nav_extras) {
            fragment = new FragmentExtras();
        } else if (navigationId == R.id.nav_links) {
            fragment = new FragmentLinks();
        } else {
            fragment = new FragmentDictionary();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * A forced upgrade (a raised DATABASE_VERSION) replaces the dictionary file and its bookmark
     * columns with the asset's; BookmarksRefDatabase keeps a copy of every bookmark to put back.
     */
    private void restoreBookmarks() {
        DictionaryDatabase database = new DictionaryDatabase(this);
        BookmarksRefDatabase bookmarksRef = new BookmarksRefDatabase(this);
        Cursor refs = bookmarksRef.fetchAllRefs();
        while (refs.moveToNext()) {
            database.readdToBookmarks(refs.getInt(refs.getColumnIndexOrThrow(BookmarksRefDatabase.KEY_ITEM_ID)),
                    refs.getString(refs.getColumnIndexOrThrow(BookmarksRefDatabase.KEY_TABLE)),
                    refs.getString(refs.getColumnIndexOrThrow(BookmarksRefDatabase.KEY_BOOKMARKED_DATE)));
        }
        refs.close();
        bookmarksRef.close();
        database.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_recent) {
            startActivity(new Intent(this, ActivityRecent.class));
            return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, ActivitySettings.class));
            return true;
        }
        if (item.getItemId() == R.id.action_about) {
            startActivity(new Intent(this, ActivityAbout.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
