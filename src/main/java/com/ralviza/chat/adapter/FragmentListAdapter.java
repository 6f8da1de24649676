/*
 * Feeds a list of fragments to a view pager: the page count is the list size, and page n is the
 * list element at index n.
 */
package com.ralviza.chat.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {

	List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * The caller's list replaces the empty default and is kept by reference, so getItem and
	 * getCount read whatever that list holds at the time of the call.
	 */
	public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	// returns the fragment for the given page
	@Override
	public Fragment getItem(int index) {
		return fragments.get(index);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
