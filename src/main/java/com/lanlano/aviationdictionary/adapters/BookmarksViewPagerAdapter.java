/*
 * Feeds a bookmarks pager. Position 0 builds a new words fragment and position 1 an abbreviations
 * fragment, and each page takes its tab title from the fixed titles array at the same index.
 */
package com.lanlano.aviationdictionary.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lanlano.aviationdictionary.FragmentBookmarks_Abbrev;
import com.lanlano.aviationdictionary.FragmentBookmarks_Words;

public class BookmarksViewPagerAdapter extends FragmentStatePagerAdapter {
    private final String[] titles = {"Words", "Abbreviations"};
    private final int number;

    /**
     * number becomes the page count, so it must be at most 2: getPageTitle indexes the two-entry
     * titles array, and getItem returns null past position 1.
     */
    public BookmarksViewPagerAdapter(FragmentManager fm, int number) {
        super(fm);
        this.number = number;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FragmentBookmarks_Words();
            case 1:
                return new FragmentBookmarks_Abbrev();
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return number;
    }

}
