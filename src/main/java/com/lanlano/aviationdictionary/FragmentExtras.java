/*
 * Builds the Extras screen: a list of nine reference topics, each an icon and a title, shown
 * through ExtrasListAdapter. Tapping a row opens that topic's own activity. getItems fixes the row
 * order, and the click listener in onCreateView maps row positions to activities in that same
 * order, so the two must always be changed together. The fragment also sets the host activity's
 * action bar title, which assumes the host is MainActivity.
 */
package com.lanlano.aviationdictionary;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.lanlano.aviationdictionary.adapters.ExtrasListAdapter;
import com.lanlano.aviationdictionary.pojo.ExtrasListItem;

import java.util.ArrayList;

public class FragmentExtras extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means no layout parameters from the container are applied
        // to the root view.
        View view = View.inflate(getActivity(), R.layout.fragment_extras, null);

        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than MainActivity; the null check only covers a host that has no support action bar.
        ActionBar mActionBar = ((MainActivity)getActivity()).getSupportActionBar();
        if(mActionBar != null){
            mActionBar.setTitle("Extras");
        }

        ListView listView = view.findViewById(R.id.list);
        ArrayList<ExtrasListItem> items = getItems();
        // The adapter gets a list that is built fresh on every onCreateView call, so each
        // re-created view starts from the same nine items.
        final ExtrasListAdapter adapter = new ExtrasListAdapter(getActivity(), items);
        listView.setAdapter(adapter);        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Positions are zero-based indexes into the list from getItems. For example, a tap
                // on the fourth row, "Aircraft Registration Prefixes", arrives as position 3 and
                // opens ActivityRegCodes. A position past 8 falls through every branch and does
                // nothing.
                if(position == 0){
                    Intent intent = new Intent(getActivity(), ActivityPhoneticAlphabet.class);
                    startActivity(intent);
                }else if(position == 1){
                    Intent intent = new Intent(getActivity(), ActivityQCodes.class);
                    startActivity(intent);   
                }else if(position == 2){
                    Intent intent = new Intent(getActivity(), ActivityStandardPhraseology.class);
                    startActivity(intent);     
                }else if(position == 3){
                    Intent intent = new Intent(getActivity(), ActivityRegCodes.class);
                    startActivity(intent);     
                }else if(position == 4){
                    Intent intent = new Intent(getActivity(), ActivityAirlines.class);
                    startActivity(intent);       
                } else if (position == 5) {
                    Intent intent = new Intent(getActivity(), ActivityAirports.class);
                    startActivity(intent);
                } else if (position == 6) {
                    Intent intent = new Intent(getActivity(), ActivityMeasuresAndConversionFactors.class);
                    startActivity(intent);
                } else if (position == 7) {
                    Intent intent = new Intent(getActivity(), ActivityVSpeeds.class);
                    startActivity(intent);
            	} else if (position ==8) {
            		Intent intent = new Intent(getActivity(), ActivityIntlDialingCodes.class);
            		startActivity(intent);
                }
            }
        });

        return view;
    }    

    /**
     * Builds the rows in display order. Adding, removing or moving an entry here shifts every
     * later position, so the branches in the click listener must be renumbered to match.
     */
    private ArrayList<ExtrasListItem> getItems(){
        ArrayList<ExtrasListItem> items = new ArrayList<ExtrasListItem>();

        ExtrasListItem item = new ExtrasListItem();
        item.setImage(R.drawable.extras_phonetic_alphabet);
        item.setTitle("Phonetic Alphabet");
        items.add(item);

        ExtrasListItem item_qcodes = new ExtrasListItem();
        item_qcodes.setImage(R.drawable.extras_qcodes);
        item_qcodes.setTitle("Q-Codes");
        items.add(item_qcodes);

        ExtrasListItem item_term = new ExtrasListItem();
        item_term.setImage(R.drawable.extras_standard_terminology);
        item_term.setTitle("Standard Phraseology");
        items.add(item_term);

        ExtrasListItem item_reg_codes = new ExtrasListItem();
        item_reg_codes.setImage(R.drawable.extras_reg_prefixes);
        item_reg_codes.setTitle("Aircraft Registration Prefixes");
        items.add(item_reg_codes);

        ExtrasListItem item_airlines = new ExtrasListItem();
        item_airlines.setImage(R.drawable.extras_airlines);
        item_airlines.setTitle("Airlines");
        items.add(item_airlines);

        ExtrasListItem item_airports = new ExtrasListItem();
        item_airports.setImage(R.drawable.extras_airports);
        item_airports.setTitle("Airports");
        items.add(item_airports);

        ExtrasListItem item_measures_convex_factors = new ExtrasListItem();
        item_measures_convex_factors.setImage(R.drawable.extras_measures_convex_factors);
        item_measures_convex_factors.setTitle("Measures & Conversion Factors");
        items.add(item_measures_convex_factors);

        ExtrasListItem item_vspeeds = new ExtrasListItem();
        item_vspeeds.setImage(R.drawable.extras_vspeeds);
        item_vspeeds.setTitle("V Speeds");
        items.add(item_vspeeds);

        // This last row has index 8 and pairs with the position 8 branch, which opens
        // ActivityIntlDialingCodes.
        ExtrasListItem item_intl_dialling = new ExtrasListItem();
        item_intl_dialling.setImage(R.drawable.extras_intl_dialling_codes);
        item_intl_dialling.setTitle("International Dialing Codes");
        items.add(item_intl_dialling);

        return items;
    }
}
