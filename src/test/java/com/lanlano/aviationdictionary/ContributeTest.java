/*
 * Walks the contribution form, from MainActivity's Contribute menu through the choice dialog and
 * first-use help. Tests fill the word or abbreviation field and the per-row RecyclerView fields,
 * then submit and confirm. Where a TestServer runs, they read what it appended to
 * contributions.jsonl; otherwise they check the toasts and dialogs left by a failed call or a
 * missing network. Other tests cover the preview's numbering with bold spans, and the error report
 * screen, which builds a mail intent. Helpers always act on ShadowDialog's latest dialog, so each
 * step uses whichever dialog opened most recently.
 */
package com.lanlano.aviationdictionary;

import static com.lanlano.aviationdictionary.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlano.aviationdictionary.contribute.WordAndAbbreviation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ContributeTest {

    /**
     * Each test gets its own empty folder, so contributions.jsonl never carries over between
     * tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** With no server the call fails: its progress dialog closes, the user is told, and the form stays. */
    private static void waitForTheCallToFail() throws InterruptedException {
        // The call has ended once the latest dialog is a ProgressDialog that is no longer showing.
        // Only then is the error toast checked.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Error occurred while getting response from server.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Casts to the AndroidX AlertDialog, so this fails with a ClassCastException if the latest
     * dialog is of another type.
     */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Screens.idle();
    }

    /** From the word list's menu Contribute, through the choice dialog, past the first-use help. */
    private WordAndAbbreviation openContribute(int choice) throws Exception {
        // Choice 0 opens the word form and choice 1 opens the abbreviation form. The help dialog
        // is expected on entry and is accepted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idle();
        shadowOf(main).clickMenuItem(R.id.action_contribute);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        WordAndAbbreviation screen = Screens.next(main);
        AlertDialog help = latestDialog();
        assertTrue(((TextView) help.findViewById(R.id.text)).getText().toString().startsWith("Contributing gives you"));
        press(help, DialogInterface.BUTTON_POSITIVE);
        return screen;
    }

    private static EditText rowField(WordAndAbbreviation screen, int row, int id) {
        RecyclerView rv = screen.findViewById(R.id.rv);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row
        // must already be on screen.
        return rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    private static void addRow(WordAndAbbreviation screen) {
        // Clicks by the add control's own label, so the call follows whatever text the layout
        // gives it.
        Screens.click(screen, ((TextView) screen.findViewById(R.id.add)).getText().toString());
    }

    private static void done(WordAndAbbreviation screen) {
        screen.findViewById(R.id.done).performClick();
        Screens.idle();
    }

    @Test
    public void contributedWordWithTwoDefinitionsIsStoredByTheServer() throws Exception {
        Path data = temp.newFolder("data").toPath();
        // The data folder starts with only updates.json copied from the stub data. The server
        // writes contributions.jsonl into the same folder.
        Files.copy(Paths.get("stubs/server/data/updates.json"), data.resolve("updates.json"));
        try (TestServer server = new TestServer(data)) {
            WordAndAbbreviation screen = openContribute(0);
            ((EditText) screen.findViewById(R.id.word)).setText("Holding Pattern");
            rowField(screen, 0, R.id.definition).setText("A racetrack course flown while waiting");
            addRow(screen);
            rowField(screen, 1, R.id.definition).setText("To fly that course");
            RecyclerView rv = screen.findViewById(R.id.rv);
            ((Spinner) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.type)).setSelection(1);
            done(screen);
            // Submitting opens a confirmation dialog. Once confirmed, the screen finishes after
            // the server accepts the word.
            press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
            waitFor(screen::isFinishing);
            assertEquals("Thank you! Your word \"Holding Pattern\" has been sent for review.", ShadowToast.getTextOfLatestToast());
        }
        String stored = new String(Files.readAllBytes(data.resolve("contributions.jsonl")), StandardCharsets.UTF_8);
        // Rows are stored as "Type:\ntext" joined by a blank line in the JSON definition field.
        assertTrue(stored, stored.contains("\"word\":\"Holding Pattern\",\"definition\":"
                + "\"Noun:\\nA racetrack course flown while waiting\\n\\nVerb:\\nTo fly that course\""));
        // Accepting the help once stores contribute_first_time as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("contribute_first_time", true));
    }

    @Test
    public void deletingTheMiddleOfThreeRowsKeepsTheOthersTextsForWordAndAbbreviation() throws Exception {
        Path data = temp.newFolder("data").toPath();
        try (TestServer server = new TestServer(data)) {
            WordAndAbbreviation screen = openContribute(0);
            // The first pass uses the word form with definition rows. After it submits, a new
            // abbreviation form is started for the second pass with fullForm rows, and the header
            // field switches to match.
            for (int field : new int[]{R.id.definition, R.id.fullForm}) {
                ((EditText) screen.findViewById(field == R.id.definition ? R.id.word : R.id.abbrev)).setText("ABC");
                String[] texts = {"Alpha", "Bravo", "Charlie"};
                for (int row = 0; row < 3; row++) {
                    if (row > 0) addRow(screen);
                    rowField(screen, row, field).setText(texts[row]);
                }
                RecyclerView rv = screen.findViewById(R.id.rv);
                rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete).performClick();
                // Lets the removal animation finish so that the RecyclerView holds only two
                // children.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the removed row's animation
                assertEquals(2, rv.getChildCount());
                assertEquals("Alpha", rowField(screen, 0, field).getText().toString());
                assertEquals("Charlie", rowField(screen, 1, field).getText().toString());
                done(screen);
                press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
                waitFor(screen::isFinishing);
                screen = Screens.start(new Intent(screen, WordAndAbbreviation.class).putExtra("type", "abbrev"));
            }
        }
        String stored = new String(Files.readAllBytes(data.resolve("contributions.jsonl")), StandardCharsets.UTF_8);
        // Deleted rows leave no trace in either stored record. Word rows keep the default "Noun:"
        // label, and abbreviation rows are numbered "1." and "2.", each ending in a newline.
        assertTrue(stored, stored.contains("\"word\":\"ABC\",\"definition\":\"Noun:\\nAlpha\\n\\nNoun:\\nCharlie\""));
        assertTrue(stored, stored.contains("\"abbrev\":\"ABC\",\"full_form\":\"1. Alpha\\n2. Charlie\\n\""));
    }

    @Test
    public void anEmptyWordAStoppedServerAndNoConnectionKeepTheFormOpen() throws Exception {
        WordAndAbbreviation screen = openContribute(0);
        // An empty word is refused with a toast, and no confirmation dialog is showing.
        done(screen);
        assertEquals("Word cannot be empty", ShadowToast.getTextOfLatestToast());
        assertFalse(latestDialog().isShowing());

        ((EditText) screen.findViewById(R.id.word)).setText("Holding Pattern");
        rowField(screen, 0, R.id.definition).setText("A racetrack course");
        done(screen);
        // Clears earlier toasts so that the error toast checked next must come from this call.
        ShadowToast.reset();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // No server runs in this test, so the confirmed call fails and the form stays open.
        waitForTheCallToFail();
        assertFalse(screen.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be restored before Retry.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ShadowToast.reset();
        done(screen);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // With no active network, a dialog shows the no-connection message and no toast is raised.
        waitFor(() -> latestDialog().isShowing()
                && "No internet connect available".equals(((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString()));
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);
        // The dialog's positive button retries. Because the network is back but no server runs,
        // the call fails the same way as before.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE); // Retry
        waitForTheCallToFail();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void previewNumbersTheMeaningsAndHelpComesBackFromTheMenuOnly() throws Exception {
        WordAndAbbreviation screen = openContribute(1);
        ((EditText) screen.findViewById(R.id.abbrev)).setText("TA");
        rowField(screen, 0, R.id.fullForm).setText("Traffic Advisory");
        addRow(screen);
        rowField(screen, 1, R.id.fullForm).setText("Transition Altitude");
        screen.findViewById(R.id.preview).performClick();
        Screens.idle();
        AlertDialog preview = latestDialog();
        assertEquals("TA", ((TextView) preview.findViewById(R.id.prev_abbrev)).getText().toString());
        CharSequence text = ((TextView) preview.findViewById(R.id.prev_full_form)).getText();
        // The full-form rows are numbered from 1 and joined by newlines with no trailing newline.
        assertEquals("1. Traffic Advisory\n2. Transition Altitude", text.toString());
        StyleSpan[] bold = ((Spanned) text).getSpans(0, text.length(), StyleSpan.class);
        assertEquals(2, bold.length);
        // Each number is bold. The second span covers exactly "2.".
        assertEquals("2.", text.subSequence(((Spanned) text).getSpanStart(bold[1]), ((Spanned) text).getSpanEnd(bold[1])).toString());
        press(preview, DialogInterface.BUTTON_POSITIVE);

        Intent again = new Intent(screen, WordAndAbbreviation.class).putExtra("type", "word");
        // A second form started after the help was accepted opens without the help dialog. The
        // help menu item still shows it.
        WordAndAbbreviation second = Screens.start(again);
        assertFalse(latestDialog().isShowing());
        shadowOf(second).clickMenuItem(R.id.action_help);
        assertTrue(((TextView) latestDialog().findViewById(R.id.text)).getText().toString().startsWith("Contributing gives you"));
    }

    @Test
    public void reportingOtherNeedsADescriptionThenMailsTheReport() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityReportAnError.class)
                .putExtra("type", "Q Codes").putExtra("id", 0);
        ActivityReportAnError screen = Screens.start(intent);
        Spinner options = screen.findViewById(R.id.typeOfError);
        assertEquals("Other", options.getAdapter().getItem(2));
        options.setSelection(2);
        Screens.idle();
        // With "Other" chosen and no description, Send only toasts and opens no dialog.
        Screens.click(screen, "Send");
        assertEquals("Please fill in the Error Description", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) screen.findViewById(R.id.errorDescription)).setText("QNH answer is wrong");
        ((EditText) screen.findViewById(R.id.name)).setText("Sam");
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // Registers an activity that answers ACTION_SEND for message/rfc822, so the mail intent
        // resolves.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mailApp);
        Screens.click(screen, "Send");
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals(screen.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Aviation Dictionary (Free) - Error Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body begins with the error type and the item's extras in parentheses, then the
        // description, then the sender's name.
        assertEquals("Other (Q Codes/0x0/DB6)\n\nDESCRIPTION:\nQNH answer is wrong\n\nSent by Sam\n\n",
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
