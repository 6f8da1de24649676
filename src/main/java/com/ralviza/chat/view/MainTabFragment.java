/*
 * Hosts a ViewPager of the two friend-request tabs, filled by MainPagerAdapter, and links a
 * SlidingTabLayout to it; onDestroy clears both views and drops the references.
 */
package com.ralviza.chat.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralviza.chat.R;
import com.ralviza.chat.view.component.SlidingTabLayout;

public class MainTabFragment extends Fragment{

	ViewPager viewPager;
	SlidingTabLayout slidingTabs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.slidingtab_main, null);


		viewPager = view.findViewById(R.id.viewpager);
		// getChildFragmentManager keeps the tab fragments nested under this fragment rather than
		// under the activity.
		viewPager.setAdapter(new MainPagerAdapter(this, getChildFragmentManager()));

		slidingTabs = view.findViewById(R.id.sliding_tabs);
		slidingTabs.setViewPager(viewPager);

		return view;
	}

	@Override
	public void onDestroy() {
		slidingTabs.destroyDrawingCache();
		slidingTabs.removeAllViews();
		viewPager.removeAllViews();
		viewPager = null;
		slidingTabs = null;
		super.onDestroy();
	}
}
