/*
 * Collects a new word or abbreviation entry from a form and submits it as a contribution. The
 * launching intent's "type" extra, "word" or "abbrev", picks which header, row kind, text format
 * and API call are used throughout. Rows live in a RecyclerView whose adapter exposes their view
 * holders. Preview and Done both walk those holders to rebuild entryText, then either show it in a
 * formatted dialog or, after a confirmation, pass it to sendContribution. Sending first runs an
 * internet check, then the matching Api call, and on a success reply closes the screen, after an
 * interstitial ad if one is loaded.
 */
package com.lanlano.aviationdictionary.contribute;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlano.aviationdictionary.R;
import com.lanlano.aviationdictionary.adapters.ContributeNRecyclerViewAdapter;
import com.lanlano.aviationdictionary.api.Api;
import com.lanlano.aviationdictionary.utils.App;
import com.lanlano.aviationdictionary.utils.Dictionary;
import com.lanlano.aviationdictionary.utils.InternetCheck;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base onCreate calls setView, findViews and init in that order; this class fills those in and
 * answers the Preview and Done buttons.
 */
public class WordAndAbbreviation extends _BaseActivity {

    /**
     * The Application object cast to App, used for the banner, the interstitial ad and its dismiss
     * listener.
     */
    private App app;
    /**
     * The text built from the rows. It is cleared at the start of every Preview or Done
     * pass, and sendContribution sends whatever value it holds at that moment.
     */
    private String type, entryText = "";

    /**
     * Built in init with the type, so the holders it exposes through getViews() are expected to
     * match the casts in onPreviewClick and onDoneClick.
     */
    private ContributeNRecyclerViewAdapter adapter;

    /**
     * Only the header that matches type is made visible in init.
     */
    private CardView wordHeader, abbrevHeader;
    private EditText word, abbrev;
    private RecyclerView rv;
    private TextView add;

    private FrameLayout adViewContainer;

    /**
     * Adds nothing; the base onCreate runs the help check and then the three setup steps.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public void setView() {
        setContentView(R.layout.contribute_word_and_abbrev);
    }

    @Override
    public void findViews() {
        // Assigns the base class's toolbar, preview and done fields, which initCommonViews needs
        // before it runs from init.
        toolbar = findViewById(R.id.toolbar);
        preview = findViewById(R.id.preview);
        done = findViewById(R.id.done);
        wordHeader = findViewById(R.id.wordListHeader);
        abbrevHeader = findViewById(R.id.abbrevListHeader);
        word = findViewById(R.id.word);
        abbrev = findViewById(R.id.abbrev);
        rv = findViewById(R.id.rv);
        add = findViewById(R.id.add);
        adViewContainer = findViewById(R.id.adViewContainer);
    }

    @Override
    public void init() {
        app = (App) getApplication();
        // The intent must carry this extra, since type is dereferenced right after; values other
        // than "word" and "abbrev" leave the form without a header and make Preview and Done do
        // nothing.
        type = getIntent().getStringExtra("type");

        initCommonViews();
        // Any type other than "word" is labelled "Abbreviation".
        ab.setSubtitle(type.equals("word") ? "Word" : "Abbreviation");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(layoutManager);
        // No row view is pooled for reuse, so a deleted row's view goes with its text.
        rv.getRecycledViewPool().setMaxRecycledViews(0, 0);

        if (type.equals("word"))
            wordHeader.setVisibility(View.VISIBLE);
        if (type.equals("abbrev")) {
            abbrevHeader.setVisibility(View.VISIBLE);
            add.setText("Add Full-Form/Meaning");
        }

        app.loadBanner(this, adViewContainer);

        // The adapter starts with a single row.
        ArrayList<Integer> list = new ArrayList<>();
        list.add(1);
        adapter = new ContributeNRecyclerViewAdapter(type, list);
        rv.setAdapter(adapter);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Add another entry row; only it is bound, the others keep their views and texts
                ContributeNRecyclerViewAdapter.addNumber((int) (Math.random() * 100));
                // getItemCount is read after addNumber, so if the count went from 1 to 2 the
                // insert is reported at position 1, the new last row.
                adapter.notifyItemInserted(adapter.getItemCount() - 1);
            }
        });
    }

    /**
     * Validates the header field, then rebuilds entryText from every row and shows it with
     * viewPreview; nothing is sent.
     */
    @Override
    public void onPreviewClick() {
        // Cleared first so a second tap does not append to the text built by an earlier pass.
        entryText = "";

        if (type.equals("word")) {
            if (word.getText().toString() == null || word.getText().toString().isEmpty())
                Toast.makeText(this, "Word cannot be empty", Toast.LENGTH_SHORT).show();
            else {
                // Stays true until a row has a definition. A blank row gets its own toast and is
                // skipped, and the preview opens if at least one row was filled.
                boolean isEmpty = true;
                for (int i = 0; i < adapter.getViews().size(); i++) {
                    // The cast relies on the adapter having created word holders because it was
                    // built with type "word".
                    ContributeNRecyclerViewAdapter.WordViewHolder holder = (ContributeNRecyclerViewAdapter.WordViewHolder) adapter.getViews().get(i);
                    if (holder.definition.getText().toString() == null || holder.definition.getText().toString().isEmpty())
                        Toast.makeText(this, "Details cannot be empty", Toast.LENGTH_SHORT).show();
                    else {
                        isEmpty = false;
                        // Each filled row produces "<type>:\n<definition>". It is followed by
                        // optional "\nExample: ...", "\n\nAbbreviation - ...", "\n\nNOTE: ..." and
                        // "\n\nCOMMENT: ..." parts. Rows after the first one added start with "\n\n".
                        entryText += ((entryText.isEmpty() ? "" : "\n\n") + holder.type.getSelectedItem().toString() + ":\n");
                        entryText += holder.definition.getText().toString();
                        // Example: a row with "Noun" selected, definition "d" and usage "u" adds
                        // "Noun:\nd\nExample: u"; the abbreviation, note and comment parts are
                        // added the same way only when their fields are filled.
                        entryText += (holder.usage.getText().toString() == null || holder.usage.getText().toString().isEmpty() ? "" : "\nExample: " + holder.usage.getText().toString());
                        entryText += (holder.abbrev.getText().toString() == null || holder.abbrev.getText().toString().isEmpty() ? "" : "\n\nAbbreviation - " + holder.abbrev.getText().toString());
                        entryText += (holder.note.getText().toString() == null || holder.note.getText().toString().isEmpty() ? "" : "\n\nNOTE: " + holder.note.getText().toString());
                        entryText += (holder.comment.getText().toString() == null || holder.comment.getText().toString().isEmpty() ? "" : "\n\nCOMMENT: " + holder.comment.getText().toString());
                    }
                }
                if (!isEmpty)
                    viewPreview(word.getText().toString(), entryText);
            }
        }

        if (type.equals("abbrev")) {
            if (abbrev.getText().toString() == null || abbrev.getText().toString().isEmpty())
                Toast.makeText(this, "Abbreviation cannot be empty", Toast.LENGTH_SHORT).show();
            else {
                boolean isEmpty = true;
                for (int i = 0; i < adapter.getViews().size(); i++) {
                    // As above, this cast depends on the adapter having been built with type
                    // "abbrev".
                    ContributeNRecyclerViewAdapter.AbbrevViewHolder holder = (ContributeNRecyclerViewAdapter.AbbrevViewHolder) adapter.getViews().get(i);
                    if (holder.fullForm.getText().toString() == null || holder.fullForm.getText().toString().isEmpty())
                        Toast.makeText(this, "Full-Form/Meaning cannot be empty", Toast.LENGTH_SHORT).show();
                    else {
                        isEmpty = false;
                        // With two or more rows, each filled one becomes "<number>. <full
                        // form>\n", so rows numbered "1" and "2" holding "A" and "B" give "1.
                        // A\n2. B\n"; with a single row the bare full form is used. The size
                        // counts all rows, so two rows with the second blank still give the
                        // numbered "1. A\n".
                        entryText += (adapter.getViews().size() > 1 ? holder.number.getText().toString() + ". " + holder.fullForm.getText().toString() + "\n" : holder.fullForm.getText().toString());
                    }
                }
                if (!isEmpty)
                    viewPreview(abbrev.getText().toString(), entryText);
            }
        }
    }

    /**
     * Builds entryText exactly as onPreviewClick does, then asks for confirmation before sending;
     * the confirm dialog's Preview button reuses the text from this pass.
     */
    @Override
    public void onDoneClick() {
        entryText = "";

        if (type.equals("word")) {
            if (word.getText().toString() == null || word.getText().toString().isEmpty())
                Toast.makeText(this, "Word cannot be empty", Toast.LENGTH_SHORT).show();
            else {
                boolean isEmpty = true;
                for (int i = 0; i < adapter.getViews().size(); i++) {
                    ContributeNRecyclerViewAdapter.WordViewHolder holder = (ContributeNRecyclerViewAdapter.WordViewHolder) adapter.getViews().get(i);
                    if (holder.definition.getText().toString() == null || holder.definition.getText().toString().isEmpty())
                        Toast.makeText(this, "Details cannot be empty", Toast.LENGTH_SHORT).show();
                    else {
                        isEmpty = false;
                        entryText += ((entryText.isEmpty() ? "" : "\n\n") + holder.type.getSelectedItem().toString() + ":\n");
                        entryText += holder.definition.getText().toString();
                        entryText += (holder.usage.getText().toString() == null || holder.usage.getText().toString().isEmpty() ? "" : "\nExample: " + holder.usage.getText().toString());
                        entryText += (holder.abbrev.getText().toString() == null || holder.abbrev.getText().toString().isEmpty() ? "" : "\n\nAbbreviation - " + holder.abbrev.getText().toString());
                        entryText += (holder.note.getText().toString() == null || holder.note.getText().toString().isEmpty() ? "" : "\n\nNOTE: " + holder.note.getText().toString());
                        entryText += (holder.comment.getText().toString() == null || holder.comment.getText().toString().isEmpty() ? "" : "\n\nCOMMENT: " + holder.comment.getText().toString());
                    }
                }
                // Logged at error level on every pass that gets past the header check, including
                // when no row was filled.
                Log.e("Word: ", word.getText().toString());
                Log.e("Definition: ", entryText);
                if (!isEmpty) {
                    // Yes sends, Preview shows the same text without sending, and No closes; all
                    // three rely on entryText still holding this pass's result.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Are you sure you want to send this contribution?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // sendContribution reads entryText and the header field when
                                    // the request is made, not when this dialog was built.
                                    sendContribution(type);
                                    dialogInterface.dismiss();
                                }
                            }).setNeutralButton("Preview", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    viewPreview(word.getText().toString(), entryText);
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    builder.create().show();
                }
            }
        }

        if (type.equals("abbrev")) {
            if (abbrev.getText().toString() == null || abbrev.getText().toString().isEmpty())
                Toast.makeText(this, "Abbreviation cannot be empty", Toast.LENGTH_SHORT).show();
            else {
                boolean isEmpty = true;
                for (int i = 0; i < adapter.getViews().size(); i++) {
                    ContributeNRecyclerViewAdapter.AbbrevViewHolder holder = (ContributeNRecyclerViewAdapter.AbbrevViewHolder) adapter.getViews().get(i);
                    if (holder.fullForm.getText().toString() == null || holder.fullForm.getText().toString().isEmpty())
                        Toast.makeText(this, "Full-Form/Meaning cannot be empty", Toast.LENGTH_SHORT).show();
                    else {
                        isEmpty = false;
                        entryText += (adapter.getViews().size() > 1 ? holder.number.getText().toString() + ". " + holder.fullForm.getText().toString() + "\n" : holder.fullForm.getText().toString());
                    }
                }
                Log.e("Abbrev: ", abbrev.getText().toString());
                Log.e("Full-Form: ", entryText);
                // Confirmation and preview work as in the word branch, keyed on the abbreviation
                // field.
                if (!isEmpty) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Are you sure you want to send this contribution?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    sendContribution(type);
                                    dialogInterface.dismiss();
                                }
                            }).setNeutralButton("Preview", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    viewPreview(abbrev.getText().toString(), entryText);
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    builder.create().show();
                }
            }
        }
    }

    /**
     * Shows the header and text in a dialog. One layout holds both a word and an abbreviation
     * container, and only the one for the current type is made visible and filled. The text is
     * passed through Dictionary.formatText with the type key, so the preview shows the formatted
     * form rather than the raw entryText.
     */
    private void viewPreview(String header, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_word_and_abbrev_preview, null);

        if (type.equals("word")) {
            LinearLayout wordContainer = view.findViewById(R.id.wordContainer);
            TextView prev_word = view.findViewById(R.id.prev_word);
            TextView prev_definition = view.findViewById(R.id.prev_definition);

            wordContainer.setVisibility(View.VISIBLE);

            prev_word.setText(header);
            prev_definition.setText(Dictionary.formatText("word", text));
        }
        if (type.equals("abbrev")) {
            LinearLayout abbrevContainer = view.findViewById(R.id.abbrevContainer);
            TextView prev_abbrev = view.findViewById(R.id.prev_abbrev);
            TextView prev_full_form = view.findViewById(R.id.prev_full_form);

            abbrevContainer.setVisibility(View.VISIBLE);

            prev_abbrev.setText(header);
            prev_full_form.setText(Dictionary.formatText("abbrev", text));
        }

        builder.setView(view);
        // Done only closes the dialog; the form and entryText are left as they were.
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Runs in two asynchronous steps: an internet check behind a progress dialog, then the Api
     * call whose JSON reply decides whether the screen closes. Each Retry re-enters this method
     * from the start with a new progress dialog.
     */
    private void sendContribution(final String type) {
        final ProgressDialog pd = new ProgressDialog(WordAndAbbreviation.this);
        pd.setMessage("Checking internet connection...");
        // Not cancelable, so the user cannot act on the form while the check runs; the callback
        // dismisses it first, whatever the result.
        pd.setCancelable(false);
        pd.show();

        InternetCheck ic = new InternetCheck(this, new InternetCheck.InternetCheckResponse() {
            @Override
            public void OnInternetCheckComplete(boolean success) {
                pd.dismiss();
                if (success) {
                    Api api = new Api(WordAndAbbreviation.this, true, new Api.ApiJsonResponse() {
                        @Override
                        public void OnReceivedResponse(boolean success, JSONObject jsonObject) {
                            if (success) {
                                try {
                                    // A reply may carry "success", "error" or both, and each key
                                    // is checked on its own; a missing "message" lands in the
                                    // JSONException branch, which toasts the exception text.
                                    if (jsonObject.has("success")) {
                                        Toast.makeText(WordAndAbbreviation.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        if (app.mInterstitialAd != null) {
                                            // The listener is set before show so the activity
                                            // finishes only after the ad is closed.
                                            app.setFullScreenAdDismissedListener(new App.OnFullScreenAdDismissedListener() {
                                                @Override
                                                public void OnFullScreenAdDismissed() {
                                                    finish();
                                                }
                                            });
                                            app.mInterstitialAd.show(WordAndAbbreviation.this);
                                        } else {
                                            Log.e("TAG", "The interstitial wasn't loaded yet.");
                                            // With no ad loaded the screen finishes at once, so
                                            // the outcome is the same without one.
                                            finish();
                                        }
                                    }
                                    if (jsonObject.has("error")) {
                                        Log.e("TAG", "Error1");
                                        Toast.makeText(WordAndAbbreviation.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e("TAG", "Error2");
                                    Toast.makeText(WordAndAbbreviation.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Log.e("Store", "Error occurred while getting response from server.");
                                Toast.makeText(WordAndAbbreviation.this, "Error occurred while getting response from server.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // The header text and entryText are read now, after the check completes, so
                    // they reflect the form and the last built text at this moment.
                    if (type.equals("word")) {
                        api.contributeWord("addition", null, word.getText().toString(), entryText);
                    }
                    if (type.equals("abbrev")) {
                        api.contributeAbbrev("addition", null, abbrev.getText().toString(), entryText);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WordAndAbbreviation.this);
                    builder.setMessage("No internet connect available")
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Retry restarts the whole flow, including a new internet
                                    // check.
                                    sendContribution(type);
                                    dialogInterface.dismiss();
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    builder.create().show();
                }
            }
        });
        // Starts the check; the callback above handles every outcome.
        ic.execute();
    }
}
