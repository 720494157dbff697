/*
 * Supplies the pages of a two-tab pager: the full airport list at position 0 and the favourites at
 * position 1, each created fresh when the state-saving pager asks for it.
 */
package com.lanlano.aviationdictionary.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lanlano.aviationdictionary.FragmentAirports_All;
import com.lanlano.aviationdictionary.FragmentAirports_Favourites;

public class AirportCodesViewPagerAdapter extends FragmentStatePagerAdapter {

	private final String[] titles = {"All", "Favourites"};
	/**
	 * Page count reported to the pager, taken from the caller; titles exist only for positions 0
	 * and 1.
	 */
	private final int number;
	
	public AirportCodesViewPagerAdapter(FragmentManager fm, final int number) {
		super(fm);
		this.number = number;
	}

	@Override
	public Fragment getItem(final int position) {
		switch (position) {
		case 0:
			return new FragmentAirports_All();
		case 1:
			return new FragmentAirports_Favourites();
		default:
			return null;
	}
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
