/*
 * Lists recently viewed entries from DictionaryDatabase through RecentAdapter. After every change
 * (on resume, after a removal, after its UNDO and after Clear all), the adapter's cursor is
 * replaced by a fresh fetchAllRecentItems() query. An anonymous adapter subclass wires each row's
 * delete icon to remove(position). remove() reads the row's values before deleting it, so that
 * UNDO can put the row back. A tap opens the word or abbreviation viewer with source "recent" and
 * the row's id.
 */
package com.lanlano.aviationdictionary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.lanlano.aviationdictionary.adapters.RecentAdapter;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.utils.Dictionary;

/**
 * The words and abbreviations viewed lately, newest first, reached from MainActivity's menu. A
 * row's delete icon removes it (with UNDO), the menu clears them all, a tap opens the item.
 */
public class ActivityRecent extends AppCompatActivity {

    /**
     * One database helper for the activity's lifetime, used for every query, delete and re-add
     * here.
     */
    private DictionaryDatabase database;
    private RecentAdapter adapter;
    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Recent");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_thin);
        Dictionary.customiseToolbarFont(this, toolbar);

        database = new DictionaryDatabase(this);
        lv = findViewById(R.id.list);
        LinearLayout emptyView = findViewById(R.id.emptyView);

        adapter = new RecentAdapter(database.fetchAllRecentItems(), this, lv, emptyView) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // The listener is set again on every bind and replaces the one a recycled view
                // carried from its earlier position, so the icon always removes the row now shown.
                v.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        remove(position);
                    }
                });
                return v;
            }
        };
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any type other than "word" opens the abbreviation screen.
                boolean isWord = "word".equals(adapter.getType(position));
                Intent intent = new Intent(ActivityRecent.this, isWord ? ActivityViewWord.class : ActivityViewAbbrev.class);
                intent.putExtra("source", "recent");
                // The adapter's row id for the tapped position is passed as the entry's "id"
                // extra.
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Viewing an item moves it to the top, so the list is read again on every return.
        adapter.reAddCursor(database.fetchAllRecentItems());
    }

    private void remove(int position) {
        // Type, id and last_checked are read from the current cursor before the delete, because
        // the refreshed cursor no longer holds the row and UNDO needs all three.
        Cursor c = adapter.getCursor();
        c.moveToPosition(position);
        final String type = c.getString(c.getColumnIndexOrThrow("type"));
        final long id = c.getLong(c.getColumnIndexOrThrow("_id"));
        final String date = c.getString(c.getColumnIndexOrThrow("last_checked"));

        // On failure the list is not refreshed and no UNDO is offered.
        if (!database.deleteFromRecent(type, id)) {
            Toast.makeText(this, "Error - Failed to remove item", Toast.LENGTH_SHORT).show();
            return;
        }
        adapter.reAddCursor(database.fetchAllRecentItems());
        // The Snackbar anchors on the list, and its UNDO uses the three values captured above.
        Snackbar.make(lv, "Removed from Recent", Snackbar.LENGTH_LONG).setAction("UNDO", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old date puts the item back in its place.
                database.readdToRecent(type, id, date);
                adapter.reAddCursor(database.fetchAllRecentItems());
            }
        }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.action_clear_all, Menu.NONE, "Clear all");
        // The menu holds only the Clear all item added here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_clear_all) {
            // Clearing everything asks first and, unlike a single removal, offers no UNDO.
            new AlertDialog.Builder(this)
                    .setMessage("Are you sure you want to clear all your Recent items?")
                    .setNegativeButton("No", null)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            database.deleteAllRecentItems();
                            adapter.reAddCursor(database.fetchAllRecentItems());
                        }
                    }).show();
        }
        return super.onOptionsItemSelected(item);
    }
}
