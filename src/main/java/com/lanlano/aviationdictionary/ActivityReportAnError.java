/*
 * Builds an error report on one dictionary entry and hands it to an email app. The caller passes
 * the entry's section as "type" and its numeric id. The section chooses which string array fills
 * the problem-type spinner, and each spinner selection chooses a hint for the description box or
 * hides the box. Send enforces the one required-field rule and asks for confirmation. sendReport
 * then writes the subject and body and starts a send intent, but only when some app can receive
 * it. errorType must be set in onCreate before initSpinner runs or the listener fires, because
 * both read it.
 */
package com.lanlano.aviationdictionary;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanlano.aviationdictionary.database.DictionaryDatabase;
import com.lanlano.aviationdictionary.utils.Dictionary;

public class ActivityReportAnError extends AppCompatActivity {

    /**
     * Its options come from whichever string array initSpinner picks; its positions index the hint
     * tables in setHintForPosition.
     */
    private Spinner typeOfError;
    /**
     * This is the section name taken from the intent. Both initSpinner and setHintForPosition call
     * equals on it, so the caller must always pass "type".
     */
    private String errorType;
    private EditText errorDescription;
    private EditText name;
    private EditText comments;
    /**
     * These two labels hold the entry's section and its formatted id. The send handler reads them
     * back when it builds the report.
     */
    private TextView type;
    private TextView id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_an_error);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns non-null here because setSupportActionBar was called just
        // above.
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_thin);
        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_more_thin));

        Dictionary.customiseToolbarFont(this, toolbar);

        typeOfError = findViewById(R.id.typeOfError);
        errorDescription = findViewById(R.id.errorDescription);
        name = findViewById(R.id.name);
        comments = findViewById(R.id.commments);
        type = findViewById(R.id.type);
        id = findViewById(R.id.id);
        Button bSend = findViewById(R.id.send);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Requests a banner ad for the screen's AdView; the report flow does not depend on it.
        mAdView.loadAd(adRequest);

        Intent intent = getIntent();
        errorType = intent.getStringExtra("type");
        type.setText(errorType);
        // The id is shown as "0x" followed by the decimal digits of the long, so 42 becomes
        // "0x42". getLongExtra gives 0 when the extra is absent.
        id.setText("0x" + intent.getLongExtra("id",0));

        // A type that matches none of the ten section strings leaves the spinner without an
        // adapter and so without options.
        initSpinner();

        // Setting an adapter makes the spinner select position 0 and call onItemSelected after
        // layout. The first option's hint is therefore applied without the user touching anything.
        typeOfError.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               setHintForPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        bSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an option whose displayed text is exactly "Other" requires a description.
                // The check compares labels, so it depends on the string arrays using that exact
                // wording.
                if (typeOfError.getSelectedItem().toString().equals("Other") && errorDescription.getText().toString().isEmpty()) {
                    Toast.makeText(ActivityReportAnError.this, "Please fill in the Error Description", Toast.LENGTH_SHORT).show();
                    // Focus moves to the empty box so the user can type the required text straight
                    // away.
                    errorDescription.requestFocus();
                }
                else {
                    // ask for confirmation, then send the report
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityReportAnError.this);
                    // "No" only dismisses the dialog, so nothing is sent and the form keeps its
                    // contents.
                    builder
                            .setMessage("Are you sure you want to send this report?")
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String typeOfErr = typeOfError.getSelectedItem().toString();
                                    // A hidden box adds nothing to the report, even if it still
                                    // holds text typed under an earlier option.
                                    String descriptionOfErr = errorDescription.getVisibility() == View.VISIBLE ? errorDescription.getText().toString() : "";
                                    String userName = name.getText().toString();
                                    String usersComments = comments.getText().toString() != null ? comments.getText().toString() : "";
                                    String reportType = type.getText().toString();
                                    // The type and id are read back from the labels set in
                                    // onCreate, so the id keeps its "0x" prefix in the message.
                                    String reportId = id.getText().toString();

                                    sendReport(typeOfErr, descriptionOfErr, userName, usersComments, reportType, reportId);
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled, and it closes this screen. The call still goes
        // on to super afterwards.
        switch ( item.getItemId() ) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initSpinner() {
        // These are separate ifs rather than else-ifs; since the ten strings all differ, at most
        // one of them matches.
        if (errorType.equals("Word")) {
            fillSpinner(R.array.wordErrorOptions);
        }

        if (errorType.equals("Abbreviation")) {
            fillSpinner(R.array.abbrevErrorOptions);
        }

        if (errorType.equals("Phonetic Alphabet")) {
            fillSpinner(R.array.phoneticAlphabetErrorOptions);
        }

        if (errorType.equals("Q Codes")) {
            fillSpinner(R.array.qCodesErrorOptions);
        }

        if (errorType.equals("Standard Phraseology")) {
            fillSpinner(R.array.standardPhraseologyErrorOptions);
        }

        if (errorType.equals("Reg Prefixes")) {
            fillSpinner(R.array.regPrefixesErrorOptions);
        }

        if (errorType.equals("Airlines")) {
            fillSpinner(R.array.airlinesErrorOptions);
        }

        if (errorType.equals("Airports")) {
            fillSpinner(R.array.airportsErrorOptions);
        }

        if (errorType.equals("M & C Factors")) {
            fillSpinner(R.array.measuresAndConvexFactorsErrorOptions);
        }

        if (errorType.equals("V Speeds")) {
            fillSpinner(R.array.vSpeedsErrorOptions);
        }
    }

    /**
     * Replaces the spinner's adapter with the given string-array resource, using the platform's
     * stock item and drop-down layouts.
     */
    private void fillSpinner(int stringArrayId) {
        ArrayAdapter adapter = ArrayAdapter.createFromResource (this,
                stringArrayId,android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeOfError.setAdapter(adapter);
    }

    /**
     * position indexes the array that initSpinner chose, so each table here must stay in the same
     * order as its array. For "Word", positions 0 to 2 and 4 show the box and every other position
     * hides it. In the other sections, a position with no branch leaves the box and its hint as
     * the previous selection left them.
     */
    private void setHintForPosition(int position) {
        if (errorType.equals("Word")) {
            if (position == 0) {
                errorDescription.setHint("Where is the mistake? What is your suggested spelling?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if (position == 1) {
                errorDescription.setHint("What is your suggested definition?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if (position == 2 ) {
                errorDescription.setHint("What do you suggest the word/phrase should be for the given definition?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if ( position == 4 ) {
                errorDescription.setHint("Error description... (required)");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else {
                toggleErrorDescriptionVisibility(View.GONE);
            }
        }

        // For Abbreviation, positions 3 and 4 hide the box and position 5 is the one marked
        // required.
        if (errorType.equals("Abbreviation")) {
            if (position == 0) {
                errorDescription.setHint("Where is the mistake? What is your suggested spelling?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if (position == 1) {
                errorDescription.setHint("What do you suggest the full-form of the given abbreviation should be?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if ( position == 2 ) {
                errorDescription.setHint("What do you suggest the abbreviation should be?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if ( position == 3 ) {
                toggleErrorDescriptionVisibility(View.GONE);
            }

            else if ( position == 4 ) {
                toggleErrorDescriptionVisibility(View.GONE);
            }

            else if ( position == 5 ) {
                errorDescription.setHint("Error description... (required)");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }
        }

        if (errorType.equals("Phonetic Alphabet")) {
            if (position == 0) {
                errorDescription.setHint("Where is the information given incorrect? What is your suggested correction?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if (position == 1) {
                // Positions 1 and 2 use the same hint, so they differ only in the option text the
                // user picked.
                errorDescription.setHint("Which letter/numeral?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if (position == 2) {
                errorDescription.setHint("Which letter/numeral?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if (position == 3) {
                errorDescription.setHint("Error description... (required)");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }
        }

        // Q Codes, Standard Phraseology, Airlines, Airports and V Speeds use the same three-entry
        // pattern. Position 0 asks about spelling, 1 asks about incorrect information, and 2 is
        // the required description.
        if (errorType.equals("Q Codes")) {
            if (position == 0) {
                errorDescription.setHint("Where is the mistake? What is your suggested spelling?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if (position == 1) {
                errorDescription.setHint("Where is the information given incorrect? What is your suggested correction?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if (position == 2) {
                errorDescription.setHint("Error description... (required)");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }
        }

        if (errorType.equals("Standard Phraseology")) {
            if (position == 0) {
                errorDescription.setHint("Where is the mistake? What is your suggested spelling?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if (position == 1) {
                errorDescription.setHint("Where is the information given incorrect? What is your suggested correction?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if (position == 2) {
                errorDescription.setHint("Error description... (required)");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }
        }

        if (errorType.equals("Reg Prefixes")) {
            if (position == 0) {
                errorDescription.setHint("Where is the mistake? What is your suggested spelling?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if (position == 1) {
                errorDescription.setHint("Where is the information given incorrect? What is your suggested correction?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if (position == 2) {
               // Reg Prefixes position 2 is the only choice in this section that hides the box.
               toggleErrorDescriptionVisibility(View.GONE);
            }

            else if (position == 3) {
                errorDescription.setHint("Error description... (required)");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }
        }

        if (errorType.equals("Airlines")) {
            if (position == 0) {
                errorDescription.setHint("Where is the mistake? What is your suggested spelling?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if (position == 1) {
                errorDescription.setHint("Where is the information given incorrect? What is your suggested correction?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if (position == 2) {
                errorDescription.setHint("Error description... (required)");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }
        }

        if (errorType.equals("Airports")) {
            if (position == 0) {
                errorDescription.setHint("Where is the mistake? What is your suggested spelling?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if (position == 1) {
                errorDescription.setHint("Where is the information given incorrect? What is your suggested correction?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if (position == 2) {
                errorDescription.setHint("Error description... (required)");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }
        }

        // M & C Factors has five handled positions, including one that asks for additional
        // information to show.
        if (errorType.equals("M & C Factors")) {
            if (position == 0) {
                errorDescription.setHint("Where is the mistake? What is your suggested spelling?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if (position == 1) {
                errorDescription.setHint("Where is the mistake? What is your suggested correction?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if (position == 2) {
                errorDescription.setHint("What additional information should be shown?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if (position == 3) {
                errorDescription.setHint("Where is the information given incorrect? What is your suggested correction?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if (position == 4) {
                errorDescription.setHint("Error description... (required)");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }
        }

        if (errorType.equals("V Speeds")) {
            if (position == 0) {
                errorDescription.setHint("Where is the mistake? What is your suggested spelling?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if (position == 1) {
                errorDescription.setHint("Where is the information given incorrect? What is your suggested correction?");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }

            else if (position == 2) {
                errorDescription.setHint("Error description... (required)");
                toggleErrorDescriptionVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * This is the single place where the box's visibility changes, and the send handler reads that
     * visibility to decide whether the description is included.
     */
    private void toggleErrorDescriptionVisibility(int visibility) {

            errorDescription.setVisibility(visibility);
    }

    /**
     * name, comments, type and id here are the parameters, not the fields of the same names.
     */
    private void sendReport(String typeOfErr, String descriptionOfErr, String name, String comments, String type, String id) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setData(Uri.parse("mailto:"));
        // The message/rfc822 type limits the chooser to apps that take email-style messages.
        intent.setType("message/rfc822");
        // EXTRA_EMAIL takes an array of recipients; here it holds only the support_email address.
        intent.putExtra(Intent.EXTRA_EMAIL,new String[] {getResources().getString(R.string.support_email)});
        String subject = "Aviation Dictionary (Free) - Error Report";
        intent.putExtra(Intent.EXTRA_SUBJECT,subject);
        // The first line is the option, then the section, id and DATABASE_VERSION, for example
        // "Other (Word/0x42/DB" followed by the version and ")". Then comes a blank line. Each
        // optional block (description, user comments, "Sent by") is left out entirely when its
        // text is empty.
        String message = typeOfErr + " (" + type + "/" + id + "/DB" + DictionaryDatabase.DATABASE_VERSION + ")"
                + "\n\n"
                + (descriptionOfErr.isEmpty() ? "" : "DESCRIPTION:" + "\n" + descriptionOfErr + "\n\n")
                + (comments.isEmpty() ? "" : "USER COMMENTS:" + "\n" + comments + "\n\n")
                + (name.isEmpty() ? "" : "Sent by " + name + "\n\n")
                ;

        intent.putExtra(Intent.EXTRA_TEXT,message);
        // queryIntentActivities lists activities that could take the intent. Starting it with none
        // would throw ActivityNotFoundException, so a toast is shown instead.
        boolean intentSafe = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
        if (intentSafe) {
            startActivity(intent);
        } else {
            Toast.makeText(ActivityReportAnError.this, "No app to handle the Report. Please install an Email app client.", Toast.LENGTH_SHORT).show();
        }
    }
}
