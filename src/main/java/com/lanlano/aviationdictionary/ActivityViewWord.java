/*
 * Shows one dictionary word with its definition and lets the user hear it spoken, share it,
 * bookmark it, search for it on the web, or step to neighbouring list items. onCreate reads the
 * list position and row id from the launching intent and starts a TextToSpeech engine with this
 * activity as its init listener. It also wires the controls, and init loads the row into the views
 * on create, on every resume and after each bookmark toggle. onInit receives the engine result
 * later and warns with a dialog when speech can't work. finish shares an ad-display counter with
 * ActivityViewAbbrev, and onDestroy shuts the speech engine down.
 */
package com.lanlano.aviationdictionary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lanlano.aviationdictionary.contribute.WordAndAbbreviation;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.utils.App;
import com.lanlano.aviationdictionary.utils.AppConstants;
import com.lanlano.aviationdictionary.utils.Dictionary;

import java.util.Locale;

public class ActivityViewWord extends AppCompatActivity implements TextToSpeech.OnInitListener {

    private App app;
    private DictionaryDatabase database;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Toolbar toolbar;
    private ImageView bookmarkIcon;
    private TextView id, word, definition;

    private boolean isBookmarked = false;
    private int listItemPosition;
    private long listItemIdAtPosition;

    /**
     * Created in onCreate and usable only after onInit reports success; shut down in onDestroy.
     */
    private TextToSpeech tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) getApplication();

        Intent intent = getIntent();
        String activityName = intent.getStringExtra("source");
        listItemPosition = intent.getIntExtra("position", 0);
        int totalListItems = intent.getIntExtra("totalListItems", 0);
        // Missing extras fall back to 0, so a launch from ActivityViewAbbrev, which sends only
        // "source" and "id", gets position 0.
        listItemIdAtPosition = intent.getLongExtra("id", 0);

        setContentView(R.layout.activity_view_word);

        // Engine start is asynchronous: onInit on this activity receives the result later, so a
        // mic tap before then goes through the exception handling in speak.
        tts = new TextToSpeech(this, this);
        database = new DictionaryDatabase(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        toolbar = findViewById(R.id.toolbar);
        bookmarkIcon = findViewById(R.id.bookmark);
        id = findViewById(R.id.id);
        ImageView micIcon = findViewById(R.id.mic);
        ImageView shareIcon = findViewById(R.id.share);
        word = findViewById(R.id.word);
        definition = findViewById(R.id.definition);
        TextView moreInfo = findViewById(R.id.moreInfo);

        TextView wordNumber = findViewById(R.id.wordNumber);
        RelativeLayout footer = findViewById(R.id.footer);

        LinearLayout previousContainer = findViewById(R.id.previousContainer);
        LinearLayout nextContainer = findViewById(R.id.nextContainer);

        ImageView previousIcon = findViewById(R.id.previous);
        ImageView nextIcon = findViewById(R.id.next);

        FrameLayout adViewContainer = findViewById(R.id.adViewContainer);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_thin);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_more_thin);
        toolbar.setOverflowIcon(drawable);

        Dictionary.customiseToolbarFont(this, toolbar);

        app.loadBanner(this, adViewContainer);

        //Setup word values
        init();

        // A non-empty "source" extra (ActivityViewAbbrev sends "abbrev") means the word wasn't
        // opened from the list, so no position exists for numbering or arrows.
        if (activityName == null || activityName.isEmpty()) {
            //Without a source extra show the item number and the navigation arrows
            Dictionary.setNumber("word", database, listItemIdAtPosition, wordNumber);
            // The last index is the count minus one, so 10 items pass 9 and a missing count passes
            // -1.
            Dictionary.setArrows(listItemPosition, totalListItems - 1, previousContainer, nextContainer);
        } else {
            //With a source extra hide the footer bar
            footer.setVisibility(View.GONE);
        }

        micIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the text currently in the view, so it follows whatever init last loaded.
                speak(word.getText().toString());
            }
        });

        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dictionary.share(view.getContext(), word.getText().toString(), definition.getText().toString());
            }
        });

        bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // After each add or remove, init re-reads the row so isBookmarked and the icon
                // match the database before the next tap.
                if (!isBookmarked) {
                    //Add the word to bookmarks and pass source as word
                    Dictionary.addToBookmarks("word", database, listItemIdAtPosition, view);
                    init();
                } else {
                    //Remove the word from bookmarks and pass source as word
                    Dictionary.removeFromBookmarks("word", database, listItemIdAtPosition, view);
                    init();
                }
            }
        });

        previousIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Neighbour ids come from the static list view in FragmentDictionary, which must
                // still hold its items at the same positions.
                Dictionary.viewPrevious(ActivityViewWord.this,"word", listItemPosition - 1, FragmentDictionary.lv.getItemIdAtPosition(listItemPosition - 1));
            }
        });
        nextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dictionary.viewNext(ActivityViewWord.this,"word", listItemPosition + 1, FragmentDictionary.lv.getItemIdAtPosition(listItemPosition + 1));
            }
        });

        moreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Spaces become '+' for the search query, e.g. "Wind shear" becomes "Wind+shear".
                String query = word.getText().toString().replaceAll(" ", "+");
                Dictionary.searchGoogle(view.getContext(), query);
            }
        });
    }

    private void init() {

        // Loaded afresh on each call so values and bookmark state follow database changes, e.g.
        // after returning from another screen.
        Cursor wordCursor = database.fetchWord(listItemIdAtPosition);
        isBookmarked = Dictionary.checkIfBookmarked(wordCursor);

        // The bookmark state read just above is passed in so the icon is set together with the id,
        // word and definition views.
        Dictionary.setDictionaryItemValues(this, "word", wordCursor, prefs, toolbar, id, word, definition, isBookmarked, bookmarkIcon);
    }

    @Override
    public void onResume() {
        super.onResume();

        init();
    }

    @Override
    public void onDestroy() {

        // Releases the speech engine started in onCreate; tts can't speak after this.
        tts.shutdown();

        super.onDestroy();
    }

    @Override
    public void finish() {

        // Same preference key as ActivityViewAbbrev, so closes of both screens feed one counter.
        int currentViewCount = prefs.getInt(AppConstants.PREFS_NEXT_AD_COUNT, 0);

        //Check interstitial ad and display if loaded
        if (app.mInterstitialAd != null) {
            // At or above the threshold the ad shows and the counter restarts at 0; below it the
            // count grows by one. With no ad loaded, the counter is left unchanged.
            if (currentViewCount >= AppConstants.PREFS_SHOW_INTERSTITIAL_AD_THESHOLD) {
                // The dismissal listener calls finish again, and that call reads the count already
                // reset to 0.
                app.setFullScreenAdDismissedListener(new App.OnFullScreenAdDismissedListener() {
                    @Override
                    public void OnFullScreenAdDismissed() {
                        finish();
                    }
                });
                app.mInterstitialAd.show(this);
                editor.putInt(AppConstants.PREFS_NEXT_AD_COUNT, 0);
            } else {
                currentViewCount++;
                editor.putInt(AppConstants.PREFS_NEXT_AD_COUNT, currentViewCount);
            }
            // commit stores the new count synchronously before the activity closes.
            editor.commit();
        } else {
            Log.e("TAG", "The interstitial wasn't loaded yet.");
        }

        Log.e("Close Count", String.valueOf(currentViewCount));

        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_view_word, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();

        } else if (item.getItemId() == R.id.action_contribute) {
            Intent intent = new Intent(this, WordAndAbbreviation.class);
            intent.putExtra("type","word");
            startActivity(intent);

        } else if (item.getItemId() == R.id.action_adjust_font) {
            Dictionary.adjustFont("word", this, prefs, word, definition);

        }  else if (item.getItemId() == R.id.action_remove_ads) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(AppConstants.PRO_URL)));
        }

        // Handled items still return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    private void speak(String textToSpeak) {

        try {
            // QUEUE_FLUSH drops anything still queued or playing, so each tap replaces the
            // previous utterance; an IllegalStateException from the engine becomes a short toast
            // instead of a crash.
            tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, null);
        } catch(IllegalStateException e) {
            e.printStackTrace();
            Toast.makeText(this, "Speak function not available on your device", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onInit(int status) {

        if (status == TextToSpeech.SUCCESS) {
            // Only the missing-data and not-supported results raise the warning; any other result
            // from setLanguage counts as working.
            int result = tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancelable, so the user must tap OK to close the warning.
                builder.setTitle("Warning!")
                        .setMessage("Text-to-Speech language data is missing or language is not supported. Speak function will not be available.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

                Log.e("TTS", "This Language is not supported");
            } else {
                Log.v("TTS", "Speech is working");
            }

        } else {

            // Any init status other than SUCCESS lands here, and the mic then fails at speak time.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error!")
                    .setMessage("Text-to-Speech failed to initialise. Speak function will not be available.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

            Log.e("TTS", "Initialization Failed! - " + status);
        }
    }
}
