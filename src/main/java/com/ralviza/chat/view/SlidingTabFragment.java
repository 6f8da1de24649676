package com.ralviza.chat.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralviza.chat.R;
import com.ralviza.chat.view.component.SlidingTabLayout;

/**
 * Drawer entry 6: tabs laid over a ViewPager.
 */
public class SlidingTabFragment extends Fragment {

	ViewPager viewPager;
	SlidingTabLayout tabLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout parameters are not resolved against
		// the container.
		View view = inflater.inflate(R.layout.slidingtab_main, null);
		viewPager = view.findViewById(R.id.viewpager);
		viewPager.setAdapter(new AboutPagerAdapter(SlidingTabFragment.this, getChildFragmentManager()));
		tabLayout = view.findViewById(R.id.sliding_tabs);
		tabLayout.setViewPager(viewPager);
		return (view);
	}

	@Override
	public void onDestroy() {
		tabLayout.destroyDrawingCache();
		tabLayout.removeAllViews();
		viewPager.removeAllViews();
		viewPager = null;
		tabLayout = null;
		super.onDestroy();
	}
}
