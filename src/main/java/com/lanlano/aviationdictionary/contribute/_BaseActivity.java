/*
 * Gives the contribute screens a shared lifecycle: onCreate shows the help dialog until the user
 * has pressed Ok in it once, then calls setView, findViews and init in that order. A subclass must
 * assign toolbar, and optionally preview and done, in findViews. It then calls initCommonViews
 * from init to set up the action bar and route the two buttons to onPreviewClick and onDoneClick.
 * The same help dialog can be reopened from the menu.
 */
package com.lanlano.aviationdictionary.contribute;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanlano.aviationdictionary.R;
import com.lanlano.aviationdictionary.utils.Dictionary;

public abstract class _BaseActivity extends AppCompatActivity {

    /**
     * Assigned by the subclass in findViews; initCommonViews reads them.
     */
    public Toolbar toolbar;
    public ActionBar ab;
    public FloatingActionButton preview, done;

    /**
     * Hold the contribute_first_time flag that decides whether help opens on start.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        // Defaults to true, so help opens on the first start. It is written false only from the
        // dialog's Ok button, so closing the dialog another way shows it again next time.
        if (prefs.getBoolean("contribute_first_time", true))
            openHelpDialog();

        // setView must come first because findViewById in findViews only finds views once the
        // content view is set, and init uses those views.
        setView();
        findViews();
        init();
    }

    public abstract void setView();
    public abstract void findViews();
    public abstract void init();
    public abstract void onPreviewClick();
    public abstract void onDoneClick();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Both handled items still fall through to the superclass.
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.action_help) {
            openHelpDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    public void initCommonViews() {
        setSupportActionBar(toolbar);
        // Non-null because the toolbar was installed as the action bar on the line above, which
        // needs toolbar already set by findViews.
        ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_back_thin);

        Drawable overflow = ContextCompat.getDrawable(this, R.drawable.ic_more_thin);
        toolbar.setOverflowIcon(overflow);

        Dictionary.customiseToolbarFont(this, toolbar);

        // Screens that lack one of the buttons leave it null and skip its listener.
        if (preview != null)
            preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPreviewClick();
                }
            });

        if (done != null)
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDoneClick();
                }
            });
    }

    private void openHelpDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.contribute_help_dialog, null);
        TextView text = view.findViewById(R.id.text);
        text.setText(Html.fromHtml("Contributing gives you the ability to add information you may feel is useful to Aviation Dictionary." +
                "<br><br>Contributions are sent directly for reviewing and thereafter a decision is made based on appropriateness to add them to the database." +
                " If approved, the information is then made available to all users. To keep your database up to date with the latest information," +
                " periodically check for updates from <b>Settings</b> by selecting <b>\"Check for Database Update\"</b>. " +

                "<br><br><b>Keep Contributing!</b>"));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Contribute").setView(view)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        editor.putBoolean("contribute_first_time", false);
                        // commit writes synchronously, so the flag is stored before the dialog
                        // closes.
                        editor.commit();

                        dialogInterface.dismiss();
                    }
                });
        builder.create().show();
    }
}
