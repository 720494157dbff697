/*
 * Drives a contribution form of numbered input rows, either word rows or abbreviation rows
 * depending on the type string given at construction. Row count comes from a static list of
 * numbers that the constructor installs and addNumber appends to. Each bound holder is kept in a
 * per-type list, and getViews hands that list out so the typed-in fields can be read back. A row's
 * delete button removes its entry from the numbers list and its holder, then renumbers the rows
 * that remain.
 */
package com.lanlano.aviationdictionary.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlano.aviationdictionary.R;

import java.util.ArrayList;

public class ContributeNRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String type;
    /**
     * Static, so each new adapter replaces the list for every instance; addNumber and getItemCount
     * always act on the list passed to the most recent constructor.
     */
    private static ArrayList<Integer> numbers;
    private ArrayList<WordViewHolder> wordViewHolders;
    private ArrayList<AbbrevViewHolder> abbrevViewHolders;

    /**
     * Only "word" or "abbrev" create a holder list. Any other type leaves both lists null, and
     * onCreateViewHolder then returns null.
     */
    public ContributeNRecyclerViewAdapter(String type, ArrayList<Integer> numbers) {
        this.type = type;
        ContributeNRecyclerViewAdapter.numbers = numbers;
        if (type.equals("word"))
            wordViewHolders = new ArrayList<>();
        if (type.equals("abbrev"))
            abbrevViewHolders = new ArrayList<>();
    }

    public static class WordViewHolder extends RecyclerView.ViewHolder {
        final TextView number;
        final LinearLayout delete;
        public final Spinner type;
        public final EditText definition;
        public final EditText usage;
        public final EditText abbrev;
        public final EditText note;
        public final EditText comment;

        WordViewHolder(View view) {
            super(view);
            number = view.findViewById(R.id.number);
            delete = view.findViewById(R.id.delete);
            type = view.findViewById(R.id.type);
            definition = view.findViewById(R.id.definition);
            usage = view.findViewById(R.id.usage);
            abbrev = view.findViewById(R.id.abbrev);
            note = view.findViewById(R.id.note);
            comment = view.findViewById(R.id.comment);
        }
    }

    public static class AbbrevViewHolder extends RecyclerView.ViewHolder {
        public final TextView number;
        final LinearLayout delete;
        public final EditText fullForm;

        AbbrevViewHolder(View view) {
            super(view);
            number = view.findViewById(R.id.number);
            delete = view.findViewById(R.id.delete);
            fullForm = view.findViewById(R.id.fullForm);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (type.equals("word")) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contribute_list_item_word, parent, false);
            return new WordViewHolder(view);
        }
        if (type.equals("abbrev")) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contribute_list_item_abbrev, parent, false);
            return new AbbrevViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof WordViewHolder) {
            final WordViewHolder wordHolder = (WordViewHolder) holder;
            // The first row never shows a delete button, so deleting through this UI cannot take
            // the form below one row.
            if (position == 0)
                wordHolder.delete.setVisibility(View.GONE);
            else
                wordHolder.delete.setVisibility(View.VISIBLE);
            wordHolder.number.setText(String.valueOf(position + 1));
            wordHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes this row's own entry, holder and view with its text (no view is
                    // pooled, see WordAndAbbreviation); the other rows keep theirs, renumbered.
                    int at = wordHolder.getBindingAdapterPosition();
                    // The position is read at click time rather than taken from the bound
                    // position, which goes stale once an earlier row is removed without a rebind.
                    // For example, deleting row 2 of 4 removes index 1, and the old fourth row,
                    // now at index 2, relabels itself "3".
                    numbers.remove(at);
                    wordViewHolders.remove(wordHolder);
                    notifyItemRemoved(at);
                    for (WordViewHolder h : wordViewHolders)
                        h.number.setText(String.valueOf(h.getBindingAdapterPosition() + 1));
                }
            });
            // Collected once, as each row is first bound; a deleted row's holder is taken out.
            if (!wordViewHolders.contains(wordHolder))
                wordViewHolders.add(wordHolder);
        }
        if (holder instanceof AbbrevViewHolder) {
            final AbbrevViewHolder abbrevHolder = (AbbrevViewHolder) holder;
            // As with word rows, the first abbreviation row cannot be deleted.
            if (position == 0)
                abbrevHolder.delete.setVisibility(View.GONE);
            else
                abbrevHolder.delete.setVisibility(View.VISIBLE);
            abbrevHolder.number.setText(String.valueOf(position + 1));
            abbrevHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time for the same reason as word rows: earlier deletions shift
                    // this row's index.
                    int at = abbrevHolder.getBindingAdapterPosition();
                    numbers.remove(at);
                    abbrevViewHolders.remove(abbrevHolder);
                    notifyItemRemoved(at);
                    for (AbbrevViewHolder h : abbrevViewHolders)
                        h.number.setText(String.valueOf(h.getBindingAdapterPosition() + 1));
                }
            });
            if (!abbrevViewHolders.contains(abbrevHolder))
                abbrevViewHolders.add(abbrevHolder);
        }
    }

    @Override
    public int getItemCount() {
        // Only the size of the list matters here; the stored values are never read by this
        // adapter.
        return numbers.size();
    }

    /**
     * Appends to the shared list without notifying any adapter, so the new row appears only once
     * the caller reports the insert.
     */
    public static void addNumber(int n) {
        numbers.add(n);
    }

    /**
     * Returns the holders in the order they were first bound, with deleted rows taken out; a type
     * other than "word" or "abbrev" gives null.
     */
    public ArrayList<?> getViews() {
        if (type.equals("word"))
            return wordViewHolders;
        if (type.equals("abbrev"))
            return abbrevViewHolders;
        return null;
    }
}
