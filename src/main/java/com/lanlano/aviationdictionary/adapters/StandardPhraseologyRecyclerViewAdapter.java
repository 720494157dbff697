/*
 * Lists standard phraseology words and meanings from a cursor under a single fixed header row.
 * Position 0 is the header, and each later adapter position p binds cursor row p - 1, so the item
 * count is one more than the row count. Meanings are reformatted so that escaped line breaks
 * become real ones and each "Note" label stands out.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlano.aviationdictionary.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandardPhraseologyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static int TYPE_ITEM = 1;
    private final static int TYPE_HEADER = 0;

    private final Cursor cursor;

    public StandardPhraseologyRecyclerViewAdapter(Cursor cursor) {
        super();
        this.cursor = cursor;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_standard_phraseology_list_header, parent, false);
            return new HeaderViewHolder(view);
        }
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_standard_phraseology_list_item, parent, false);
            return new ViewHolder(view);
        }
        // Not reached in practice, because getItemViewType only returns the two types handled
        // above.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            // This shifts past the header: with 5 rows the count is 6, position 1 shows row 0 and
            // position 5 shows row 4.
            cursor.moveToPosition(position - 1);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.word.setText(cursor.getString(cursor.getColumnIndex("word")));
            viewHolder.meaning.setText(format(cursor.getString(cursor.getColumnIndex("meaning"))));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // With an empty cursor, only the header row is shown.
        return cursor.getCount() + 1;
    }

    /**
     * The regex matches a literal backslash followed by n in the stored text and replaces it with
     * the platform line separator. Every case-sensitive "Note", including the start of "Notes",
     * then gets a fixed colour span and a bold span.
     */
    private CharSequence format(String string) {
        string = string.replaceAll("\\\\n",System.getProperty("line.separator"));
        Spannable spannable = new SpannableString(string);

        Matcher m = Pattern.compile("Note").matcher(spannable);
        while (m.find()) {
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ffC15517")), m.start(), m.end(), 0);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), m.start(), m.end(), 0);
        }

        return spannable;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View view) {
            super(view);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView word;
        final TextView meaning;

        ViewHolder(View view) {
            super(view);
            word = view.findViewById(R.id.word);
            meaning = view.findViewById(R.id.meaning);
        }
    }
}
