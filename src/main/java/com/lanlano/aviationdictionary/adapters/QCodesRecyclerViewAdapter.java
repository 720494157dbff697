/*
 * Lists Q codes from a cursor between a fixed header and a fixed footer, each item showing its
 * code, question and answer. getItemViewType places the header at position 0, the footer one past
 * the last cursor row, and items in between, mapped to cursor rows by subtracting one. Question
 * and answer text pass through format, which turns escaped newlines into real line breaks and
 * highlights each "Note" in a fixed colour and bold.
 */
package com.lanlano.aviationdictionary.adapters;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlano.aviationdictionary.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QCodesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    private final Cursor cursor;

    public QCodesRecyclerViewAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView code;
        final TextView question;
        final TextView answer;

        ViewHolder(View view) {
            super(view);
            code = view.findViewById(R.id.code);
            question = view.findViewById(R.id.question);
            answer = view.findViewById(R.id.answer);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View view) {
            super(view);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_qcodes_list_header, parent, false);
            return new HeaderViewHolder(view);
        }
        else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_qcodes_list_footer, parent, false);
            return new FooterViewHolder(view);
        }
        else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_qcodes_list_item, parent, false);
            return new ViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            // Items start at adapter position 1 because of the header, so position 5 reads cursor
            // row 4.
            cursor.moveToPosition(position-1);
            final ViewHolder item = (ViewHolder) holder;
            item.code.setText(cursor.getString(cursor.getColumnIndex("code")));
            item.question.setText(format(cursor.getString(cursor.getColumnIndex("question"))));
            item.answer.setText(format(cursor.getString(cursor.getColumnIndex("answer"))));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 cursor rows: position 0 is the header, position 11 the footer, and positions 1
        // to 10 are items.
        if (isPositionHeader(position)) return TYPE_HEADER;
        if (isPositionFooter(position)) return TYPE_FOOTER;
        return TYPE_ITEM;
    }

    private boolean isPositionFooter(int position) {
        // The footer sits one past the last item, at cursor count + 1; with an empty cursor that
        // is position 1, directly after the header.
        return position == cursor.getCount()+1;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header and one for the footer, so an empty cursor still gives 2
        // rows.
        return cursor.getCount() + 2;
    }

    /**
     * Replaces each literal backslash followed by "n" in the stored text with the platform line
     * separator. It then colours and bolds every case-sensitive "Note", including the start of
     * longer words such as "Notes". Each match gets its own pair of span objects, since one span
     * instance can cover only one range.
     */
    private CharSequence format(String t) {
        String text = t.replaceAll("\\\\n", System.getProperty("line.separator"));
        Spannable spannable = new SpannableString(text);
        Pattern p = Pattern.compile("Note");
        Matcher m = p.matcher(spannable);
        while (m.find()) {
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ffC15517")), m.start(), m.end(), 0);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), m.start(), m.end(), 0);
        }
        return spannable;
    }
}
