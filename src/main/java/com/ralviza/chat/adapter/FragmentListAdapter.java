package com.ralviza.chat.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.ac;
import android.support.v4.app.u;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends ac {

	List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Keeps the caller's list itself, so later changes to that list change the pages and getCount.
	 */
	public FragmentListAdapter(u fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	// returns the fragment for the given page
	@Override
	public Fragment a(int index) {
		return fragments.get(index);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
