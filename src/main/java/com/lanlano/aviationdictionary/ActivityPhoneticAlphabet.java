/*
 * Shows a phonetic-alphabet screen with one tappable view for each letter A to Z and each digit 0
 * to 9. Tapping a view opens a small popup that either speaks the character's radiotelephony word
 * through the shared TextToSpeech engine or plays a bundled Morse code sound from the app assets.
 * Three parallel switches keyed on the same view ids map each id to the popup label, the spoken
 * word and the sound file name. Leaving the screen through finish() also advances a persisted
 * close counter and may show a full-screen ad held by the App object. onCreate must run findViews
 * before setListeners, because setListeners dereferences the view fields that findViews fills.
 */
package com.lanlano.aviationdictionary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanlano.aviationdictionary.utils.App;
import com.lanlano.aviationdictionary.utils.AppConstants;
import com.lanlano.aviationdictionary.utils.Dictionary;
import com.lanlano.aviationdictionary.utils.NoUnderlineURL;

import java.io.IOException;
import java.util.Locale;

public class ActivityPhoneticAlphabet extends AppCompatActivity implements View.OnClickListener, TextToSpeech.OnInitListener {

    /**
     * Created in onCreate and ready only after onInit reports success; shut down in onDestroy.
     */
    private TextToSpeech tts;
    /**
     * Application object cast from getApplication(). It supplies the banner loader and the
     * interstitial ad used by finish().
     */
    private App app;

    /**
     * Filled by findViews. setListeners uses it to show or hide the fab by scroll position, and
     * the fab's click handler scrolls it back to the top.
     */
    private NestedScrollView scrollView;
    private FloatingActionButton fab;
    /**
     * One view per character, all sharing this activity as their click listener. The letter views
     * come from ids mic1 to mic26 and the digit views from micZero to micNine.
     */
    private ImageView mic0, mic1, mic2, mic3, mic4, mic5, mic6, mic7, mic8, mic9, micA, micB, micC, micD, micE, micF, micG, micH, micI, micJ, micK, micL, micM, micN, micO, micP, micQ, micR, micS, micT, micU, micV, micW, micX, micY, micZ;

    /**
     * Default shared preferences; they hold the close counter read in finish().
     */
    private SharedPreferences prefs;
    /**
     * Single editor opened in onCreate and reused on every finish() call; its changes persist only
     * when commit() runs.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cast to App fails with ClassCastException unless the manifest declares App as the
        // application class.
        super.onCreate(savedInstanceState);
        app = (App) getApplication();

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_phonetic_alphabet);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must be installed as the support action bar first; otherwise
        // getSupportActionBar() returns null and the next calls throw.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_thin);
        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_more_thin));
        Dictionary.customiseToolbarFont(this, toolbar);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        // Passing this as the OnInitListener makes initialisation asynchronous: onInit runs later,
        // and speak() calls made before then are not guaranteed to produce sound.
        tts = new TextToSpeech(this, this);

        FrameLayout adContainerView = findViewById(R.id.adViewContainer);

        app.loadBanner(this, adContainerView);

        // findViews must come first, because setListeners dereferences every view field it
        // assigns.
        findViews();

        setListeners();
    }

    @Override
    public void onDestroy() {
        // Shutting the engine down frees its connection to the speech service. The null check
        // covers a destroy that happens before onCreate reached the constructor.
        if (tts != null) {
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The stored count of screen closes defaults to 0 on first use.
        int next_ad_count = prefs.getInt(AppConstants.PREFS_NEXT_AD_COUNT, 0);

        // The counter only changes while an interstitial is loaded. With no ad loaded, the stored
        // value is left as it is and the screen simply closes.
        if (app.mInterstitialAd != null) {

            // At or above the threshold the ad is shown and the counter is reset to 0. Below it
            // the counter grows by one, so a stored 2 becomes 3 and the ad appears on a later
            // close.
            if (next_ad_count >= AppConstants.PREFS_SHOW_INTERSTITIAL_AD_THESHOLD) {
                // Once the user dismisses the ad, the listener calls finish() on this activity
                // again.
                app.setFullScreenAdDismissedListener(new App.OnFullScreenAdDismissedListener() {
                    @Override
                    public void OnFullScreenAdDismissed() {
                        ActivityPhoneticAlphabet.this.finish();
                    }
                });
                // show() does not block, so super.finish() below still runs straight after the ad
                // is requested.
                app.mInterstitialAd.show(this);
                editor.putInt(AppConstants.PREFS_NEXT_AD_COUNT, 0);
            } else {
                next_ad_count++;
                editor.putInt(AppConstants.PREFS_NEXT_AD_COUNT, next_ad_count);
            }
            // commit() writes synchronously, so the new count is saved before the activity
            // finishes.
            editor.commit();
        } else {
            Log.e("TAG", "The interstitial wasn't loaded yet.");
        }
        Log.e("Close Count", String.valueOf(next_ad_count));
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_extras_items_general, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is checked against each action in turn with separate ifs rather than
        // else-if. Every branch then falls through to the superclass call.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The Up arrow goes through the overridden finish(), so it updates the ad counter
            // exactly as the back action does.
            finish();
        }

        if (id == R.id.action_info) {
            openHelpDialog();
        }

        if (id == R.id.action_report_an_error) {
            // The report screen receives a fixed type label and id 0, because this screen covers a
            // single fixed entry rather than a dictionary item.
            Intent intent = new Intent(ActivityPhoneticAlphabet.this, ActivityReportAnError.class);
            intent.putExtra("type", "Phonetic Alphabet");
            intent.putExtra("id", 0);
            startActivity(intent);
        }

        if (id == R.id.action_remove_ads) {
            // Opens the store listing URL in whatever app handles ACTION_VIEW. If no app can
            // handle it, startActivity throws ActivityNotFoundException.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lanlano.aviationdictionary.pro")));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up all 36 character views plus the scroll view and the fab. The letter ids run from
     * mic1 for A to mic26 for Z, while the digit ids are named micZero to micNine. Any id missing
     * from the layout leaves its field null, and setListeners then throws.
     */
    private void findViews() {
        scrollView = findViewById(R.id.scrollView);
        fab = findViewById(R.id.fab);

        micA = findViewById(R.id.mic1);
        micB = findViewById(R.id.mic2);
        micC = findViewById(R.id.mic3);
        micD = findViewById(R.id.mic4);
        micE = findViewById(R.id.mic5);
        micF = findViewById(R.id.mic6);
        micG = findViewById(R.id.mic7);
        micH = findViewById(R.id.mic8);
        micI = findViewById(R.id.mic9);
        micJ = findViewById(R.id.mic10);
        micK = findViewById(R.id.mic11);
        micL = findViewById(R.id.mic12);
        micM = findViewById(R.id.mic13);
        micN = findViewById(R.id.mic14);
        micO = findViewById(R.id.mic15);
        micP = findViewById(R.id.mic16);
        micQ = findViewById(R.id.mic17);
        micR = findViewById(R.id.mic18);
        micS = findViewById(R.id.mic19);
        micT = findViewById(R.id.mic20);
        micU = findViewById(R.id.mic21);
        micV = findViewById(R.id.mic22);
        micW = findViewById(R.id.mic23);
        micX = findViewById(R.id.mic24);
        micY = findViewById(R.id.mic25);
        micZ = findViewById(R.id.mic26);
        mic0 = findViewById(R.id.micZero);
        mic1 = findViewById(R.id.micOne);
        mic2 = findViewById(R.id.micTwo);
        mic3 = findViewById(R.id.micThree);
        mic4 = findViewById(R.id.micFour);
        mic5 = findViewById(R.id.micFive);
        mic6 = findViewById(R.id.micSix);
        mic7 = findViewById(R.id.micSeven);
        mic8 = findViewById(R.id.micEight);
        mic9 = findViewById(R.id.micNine);

    }

    /**
     * Wires the scroll-dependent fab and registers this activity as the click listener for all 36
     * character views, so one onClick serves every character.
     */
    private void setListeners() {

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The fab appears once the content has scrolled more than 10 pixels. At scrollY 11
                // it shows, and at 10 or 0 it hides.
                if (scrollY > 10) {
                    fab.show();
                } else {
                    fab.hide();
                }
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls back to the top. The resulting scroll events bring scrollY back to 10 or
                // less, which hides the fab again.
                scrollView.smoothScrollTo(0, 0);
            }
        });

        micA.setOnClickListener(this);
        micB.setOnClickListener(this);
        micC.setOnClickListener(this);
        micD.setOnClickListener(this);
        micE.setOnClickListener(this);
        micF.setOnClickListener(this);
        micG.setOnClickListener(this);
        micH.setOnClickListener(this);
        micI.setOnClickListener(this);
        micJ.setOnClickListener(this);
        micK.setOnClickListener(this);
        micL.setOnClickListener(this);
        micM.setOnClickListener(this);
        micN.setOnClickListener(this);
        micO.setOnClickListener(this);
        micP.setOnClickListener(this);
        micQ.setOnClickListener(this);
        micR.setOnClickListener(this);
        micS.setOnClickListener(this);
        micT.setOnClickListener(this);
        micU.setOnClickListener(this);
        micV.setOnClickListener(this);
        micW.setOnClickListener(this);
        micX.setOnClickListener(this);
        micY.setOnClickListener(this);
        micZ.setOnClickListener(this);
        mic0.setOnClickListener(this);
        mic1.setOnClickListener(this);
        mic2.setOnClickListener(this);
        mic3.setOnClickListener(this);
        mic4.setOnClickListener(this);
        mic5.setOnClickListener(this);
        mic6.setOnClickListener(this);
        mic7.setOnClickListener(this);
        mic8.setOnClickListener(this);
        mic9.setOnClickListener(this);

    }

    /**
     * Called by the engine once it has bound after the constructor in onCreate. The status tells
     * whether the engine itself started, and setLanguage then tells whether the UK English voice
     * can be used.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Only missing-data and not-supported results count as failure. Every other result,
            // including a fallback to a related locale, is treated as working.
            int result = tts.setLanguage(Locale.UK);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                // The dialog cannot be cancelled by tapping outside it, so the user must press OK
                // to acknowledge that speech is unavailable.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Warning!")
                        .setMessage("Language data is missing or language is not supported. Text-to-Speech will not be available.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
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
            // A failed start is reported the same way, but nothing later in this class re-checks
            // the engine before speak() is called.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error!")
                    .setMessage("Text-to-Speech failed to initialise. Text-to-Speech will not be available.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            Log.e("TTS", "Initilization Failed!");
        }
    }

    @Override
    public void onClick(View view) {
        // The tapped view's id is the only key passed on. getCharacter, speakForId and
        // playMorseCodeForId all map it back to a character independently.
        int id = view.getId();
        showPopUp(view, id);
    }

    // ================= AlertDialogs ============================

    private void openHelpDialog() {

        // The inflated view has no parent, so the dialog supplies its container through setView.
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_phonetic_alphabet_help_dialog, null);
        TextView text = view.findViewById(R.id.text);
        // The HTML is parsed into spans, and noUnderline then swaps each link span before the text
        // is set.
        text.setText(noUnderline(Html.fromHtml("The <b>International Radiotelephony Spelling Alphabet</b>, commonly known as the <b>NATO Phonetic Alphabet</b> and also known as the <b>ICAO Radiotelephonic Alphabet</b> or simply the <b>Alpha-Bravo-Charlie Alphabet</b>, is the most widely used radiotelephonic spelling alphabet.<br><br>It was created as a standardised way for aircrews around the world to make themselves recognised and understood. All flights and planes are given names with identifying letters but characters such as <b>M</b> and <b>N</b> or <b>D</b> and <b>B</b> can sound very similar, even when said by someone standing right next to you.Thanks to the phonetic alphabet, differences in accent, language and pronunciation stopped being a problem.<br><br> For more information visit <a href=\"http://www.theweek.co.uk/70110/alpha-bravo-charlie-how-was-natos-phonetic-alphabet-chosen\">The Week</a> or <a href=\"https://en.wikipedia.org/wiki/NATO_phonetic_alphabet\">Wikipedia</a>")));
        // Without LinkMovementMethod the link spans are drawn but taps on them do nothing.
        text.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Phonetic Alphabet")
                .setView(view)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Copies the parsed text into a mutable SpannableString, because the Spanned returned by
     * Html.fromHtml cannot be assumed to allow span changes. Each URLSpan is then replaced over
     * the same range by a NoUnderlineURL carrying the same URL, and text without links comes back
     * unchanged.
     */
    private CharSequence noUnderline(Spanned p_Text) {
        Spannable s = new SpannableString(p_Text);
        // getSpans returns a snapshot array, so removing and adding spans inside the loop does not
        // affect the iteration.
        Object[] spans = s.getSpans(0, s.length(), URLSpan.class);

        for (Object span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            // The old span is removed before the new one is set, so each range ends up with a
            // single link span instead of two that would both react to a tap.
            s.removeSpan(span);
            span = new NoUnderlineURL(((URLSpan) span).getURL());
            s.setSpan(span, start, end, 0);
        }

        return s;
    }

    /**
     * Builds a two-item popup anchored to the tapped view. Item 0 speaks the character and item 1
     * plays its Morse sound, and the view id is captured as final for the click listener. For the
     * view with id mic1, both labels start with "A" in quotes.
     */
    private void showPopUp(View v, final int id) {

        PopupMenu popup = new PopupMenu(v.getContext(), v);
        // The label relies on getCharacter. An id missing from its switch would concatenate as the
        // text null.
        popup.getMenu().add(0, 0, 0, "\"" + getCharacter(id) + "\" Telephony");
        popup.getMenu().add(0, 1, 0, "\"" + getCharacter(id) + "\" Morse Code");

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        speakForId(id);
                        break;
                    case 1:
                        playMorseCodeForId(id);
                        break;
                }
                // Returning false reports the click as not consumed. The popup still closes after
                // an item is chosen.
                return false;
            }
        });

        popup.show();
    }

    /**
     * Maps a view id to the character used in the sound file name, so mic1 plays the A file and
     * micZero plays the 0 file. An id with no case plays nothing.
     */
    private void playMorseCodeForId(int id) {
        switch (id) {
            case R.id.micZero:
                playMorseCode("0");
                break;
            case R.id.micOne:
                playMorseCode("1");
                break;
            case R.id.micTwo:
                playMorseCode("2");
                break;
            case R.id.micThree:
                playMorseCode("3");
                break;
            case R.id.micFour:
                playMorseCode("4");
                break;
            case R.id.micFive:
                playMorseCode("5");
                break;
            case R.id.micSix:
                playMorseCode("6");
                break;
            case R.id.micSeven:
                playMorseCode("7");
                break;
            case R.id.micEight:
                playMorseCode("8");
                break;
            case R.id.micNine:
                playMorseCode("9");
                break;
            case R.id.mic1:
                playMorseCode("A");
                break;
            case R.id.mic2:
                playMorseCode("B");
                break;
            case R.id.mic3:
                playMorseCode("C");
                break;
            case R.id.mic4:
                playMorseCode("D");
                break;
            case R.id.mic5:
                playMorseCode("E");
                break;
            case R.id.mic6:
                playMorseCode("F");
                break;
            case R.id.mic7:
                playMorseCode("G");
                break;
            case R.id.mic8:
                playMorseCode("H");
                break;
            case R.id.mic9:
                playMorseCode("I");
                break;
            case R.id.mic10:
                playMorseCode("J");
                break;
            case R.id.mic11:
                playMorseCode("K");
                break;
            case R.id.mic12:
                playMorseCode("L");
                break;
            case R.id.mic13:
                playMorseCode("M");
                break;
            case R.id.mic14:
                playMorseCode("N");
                break;
            case R.id.mic15:
                playMorseCode("O");
                break;
            case R.id.mic16:
                playMorseCode("P");
                break;
            case R.id.mic17:
                playMorseCode("Q");
                break;
            case R.id.mic18:
                playMorseCode("R");
                break;
            case R.id.mic19:
                playMorseCode("S");
                break;
            case R.id.mic20:
                playMorseCode("T");
                break;
            case R.id.mic21:
                playMorseCode("U");
                break;
            case R.id.mic22:
                playMorseCode("V");
                break;
            case R.id.mic23:
                playMorseCode("W");
                break;
            case R.id.mic24:
                playMorseCode("X");
                break;
            case R.id.mic25:
                playMorseCode("Y");
                break;
            case R.id.mic26:
                playMorseCode("Z");
                break;
        }
    }

    /**
     * Plays the asset at "sounds/<text>_morse_code.ogg", so "A" loads "sounds/A_morse_code.ogg".
     * Each call creates a new MediaPlayer, released when it completes or fails.
     */
    private void playMorseCode(String text) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.release();
                return true;
            }
        });

        try {
            // openFd only works for assets stored uncompressed in the package. A missing or
            // compressed file throws IOException, which is printed, the player is released and no
            // sound plays.
            AssetFileDescriptor afd = getAssets().openFd("sounds/" + text + "_morse_code.ogg");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The player keeps its own reference to the data after setDataSource, so the asset
            // descriptor can be closed before prepare().
            afd.close();
            // prepare() is synchronous and blocks the UI thread until the short clip is decoded.
            // The start() call that follows needs a prepared player.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
        }
    }

    /**
     * Maps a view id to the spoken word, using the radiotelephony words for letters and digits.
     * Nine is spoken as "Niner", and an id with no case says nothing.
     */
    private void speakForId(int id) {
        switch (id) {
            case R.id.micZero:
                speak("Zero");
                break;
            case R.id.micOne:
                speak("One");
                break;
            case R.id.micTwo:
                speak("Two");
                break;
            case R.id.micThree:
                speak("Three");
                break;
            case R.id.micFour:
                speak("Four");
                break;
            case R.id.micFive:
                speak("Five");
                break;
            case R.id.micSix:
                speak("Six");
                break;
            case R.id.micSeven:
                speak("Seven");
                break;
            case R.id.micEight:
                speak("Eight");
                break;
            case R.id.micNine:
                speak("Niner");
                break;
            case R.id.mic1:
                speak("Alpha");
                break;
            case R.id.mic2:
                speak("Bravo");
                break;
            case R.id.mic3:
                speak("Charlie");
                break;
            case R.id.mic4:
                speak("Delta");
                break;
            case R.id.mic5:
                speak("Echo");
                break;
            case R.id.mic6:
                speak("Foxtrot");
                break;
            case R.id.mic7:
                speak("Golf");
                break;
            case R.id.mic8:
                speak("Hotel");
                break;
            case R.id.mic9:
                speak("India");
                break;
            case R.id.mic10:
                speak("Juliet");
                break;
            case R.id.mic11:
                speak("Kilo");
                break;
            case R.id.mic12:
                speak("Lima");
                break;
            case R.id.mic13:
                speak("Mike");
                break;
            case R.id.mic14:
                speak("November");
                break;
            case R.id.mic15:
                speak("Oscar");
                break;
            case R.id.mic16:
                speak("Papa");
                break;
            case R.id.mic17:
                speak("Quebec");
                break;
            case R.id.mic18:
                speak("Romeo");
                break;
            case R.id.mic19:
                speak("Sierra");
                break;
            case R.id.mic20:
                speak("Tango");
                break;
            case R.id.mic21:
                speak("Uniform");
                break;
            case R.id.mic22:
                speak("Victor");
                break;
            case R.id.mic23:
                speak("Whiskey");
                break;
            case R.id.mic24:
                speak("X-Ray");
                break;
            case R.id.mic25:
                speak("Yankee");
                break;
            case R.id.mic26:
                speak("Zulu");
                break;
        }
    }

    /**
     * QUEUE_FLUSH drops any speech still playing or queued, so quick successive taps replace the
     * earlier word instead of lining up behind it. The return code is ignored, so a call before
     * onInit succeeds or after a failed language setup fails silently.
     */
    private void speak(String text) {
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Returns the one-character label for a view id, for example "Z" for mic26 and "9" for
     * micNine. Only the 36 registered ids are handled; any other id returns null.
     */
    private String getCharacter(int id) {
        switch (id) {
            case R.id.micZero:
                return "0";
            case R.id.micOne:
                return "1";
            case R.id.micTwo:
                return "2";
            case R.id.micThree:
                return "3";
            case R.id.micFour:
                return "4";
            case R.id.micFive:
                return "5";
            case R.id.micSix:
                return "6";
            case R.id.micSeven:
                return "7";
            case R.id.micEight:
                return "8";
            case R.id.micNine:
                return "9";
            case R.id.mic1:
                return "A";
            case R.id.mic2:
                return "B";
            case R.id.mic3:
                return "C";
            case R.id.mic4:
                return "D";
            case R.id.mic5:
                return "E";
            case R.id.mic6:
                return "F";
            case R.id.mic7:
                return "G";
            case R.id.mic8:
                return "H";
            case R.id.mic9:
                return "I";
            case R.id.mic10:
                return "J";
            case R.id.mic11:
                return "K";
            case R.id.mic12:
                return "L";
            case R.id.mic13:
                return "M";
            case R.id.mic14:
                return "N";
            case R.id.mic15:
                return "O";
            case R.id.mic16:
                return "P";
            case R.id.mic17:
                return "Q";
            case R.id.mic18:
                return "R";
            case R.id.mic19:
                return "S";
            case R.id.mic20:
                return "T";
            case R.id.mic21:
                return "U";
            case R.id.mic22:
                return "V";
            case R.id.mic23:
                return "W";
            case R.id.mic24:
                return "X";
            case R.id.mic25:
                return "Y";
            case R.id.mic26:
                return "Z";
        }
        return null;
    }

}
