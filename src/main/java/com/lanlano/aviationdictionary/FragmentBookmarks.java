/*
 * Hosts the bookmark pages in a ViewPager with a tab strip. onCreateView builds a
 * BookmarksViewPagerAdapter for two pages on the child fragment manager, restyles the strip's tab
 * labels and attaches the adapter. onDestroyView passes the teardown to the page currently shown
 * before its own.
 */
package com.lanlano.aviationdictionary;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.lanlano.aviationdictionary.adapters.BookmarksViewPagerAdapter;

public class FragmentBookmarks extends Fragment {

    private ViewPager viewPager;
    private BookmarksViewPagerAdapter pageAdapter;
    private SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate views
        View view = View.inflate(getActivity(), R.layout.fragment_bookmarks, null);
        // The platform action bar may be null, so the title is set only when one exists.
        ActionBar actionbar = getActivity().getActionBar();
        if (actionbar != null) {
            actionbar.setTitle("Bookmarks");
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        viewPager = view.findViewById(R.id.viewPager);
        PagerTabStrip pagerTabStrip = view.findViewById(R.id.pagerTabStrip);

        // The child fragment manager keeps the pages nested in this fragment's lifecycle.
        pageAdapter = new BookmarksViewPagerAdapter(getChildFragmentManager(), 2);

        pagerTabStrip.setDrawFullUnderline(true);
        pagerTabStrip.setTabIndicatorColor(getActivity().getResources().getColor(R.color.white));

        // Styles only the tab labels the strip already holds at this point.
        for (int i = 0; i < pagerTabStrip.getChildCount(); i++) {
            if (pagerTabStrip.getChildAt(i) instanceof TextView) {
                TextView t = (TextView) pagerTabStrip.getChildAt(i);
                t.setTextSize(15);
                t.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            }
        }

        viewPager.setAdapter(pageAdapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Asks the adapter for the fragment at the current index and calls its onDestroyView
        // directly.
        pageAdapter.getItem(viewPager.getCurrentItem()).onDestroyView();
        super.onDestroyView();
    }
}
