/*
 * A settings dialog entry that lets the user pick the definition font size on a SeekBar and stores
 * it as an int under PREFS_DEFINITION_FONT_SIZE. onBindDialogView loads the stored size, or
 * DEFAULT_VALUE 17 if there is none, and tracks changes in value. onDialogClosed writes value only
 * when the dialog is confirmed, so Cancel leaves the stored size unchanged.
 */
package com.lanlano.aviationdictionary.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanlano.aviationdictionary.R;
import com.lanlano.aviationdictionary.utils.AppConstants;

public class DefinitionFontSize extends DialogPreference {
    private SeekBar seekbar;
    private TextView value_view;
    /**
     * Size chosen in the open dialog; it is written out only on a positive close.
     */
    private int value;
    public static final int MIN_VALUE = 10;
    public static final int DEFAULT_VALUE = 17;

    public DefinitionFontSize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindDialogView(@NonNull View view) {
        super.onBindDialogView(view);

        seekbar = view.findViewById(R.id.seekbar);
        value_view = view.findViewById(R.id.value);

        int old_value = getSharedPreferences().getInt(AppConstants.PREFS_DEFINITION_FONT_SIZE, DEFAULT_VALUE);

        // The listener is attached only after this call, so this first setProgress skips the
        // MIN_VALUE check. A stored size above the bar's max is clamped by SeekBar, and value
        // takes the clamped number.
        seekbar.setProgress(old_value);
        // Ok without moving the slider keeps the size shown.
        value = seekbar.getProgress();
        value_view.setText(String.valueOf(seekbar.getProgress()));

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar bar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress below 10 snaps to MIN_VALUE, which comes back here and is stored in
                // value, as every size from 10 up is.
                if(progress<MIN_VALUE){
                    seekBar.setProgress(MIN_VALUE);
                } else {
                    value = progress;
                }
                // Reads the bar rather than progress, so after a snap the label matches it:
                // progress 6 shows 10.
                value_view.setText(String.valueOf(seekbar.getProgress()));
            }

            public void onStopTrackingTouch(SeekBar bar) {

            }
        });
    }


    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // Cancel or dismiss gives false and discards value; commit writes the preference
        // synchronously before returning.
        if (positiveResult) {
            SharedPreferences.Editor editor = getEditor();
            editor.putInt(AppConstants.PREFS_DEFINITION_FONT_SIZE, value);
            editor.commit();
        }
    }
}
