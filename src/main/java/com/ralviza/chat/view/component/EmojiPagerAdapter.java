/*
 * Every grid stays in the list for the pager's lifetime. Pages are only attached to and detached
 * from the container, never rebuilt.
 */
package com.ralviza.chat.view.component;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Pages of the emoji panel: page i is grid i, in the order of Emoji.emojiPages.
 */
class EmojiPagerAdapter extends PagerAdapter {
	final ArrayList<GridView> grids;

	EmojiPagerAdapter(ArrayList<GridView> grids) {
		this.grids = grids;
	}

	@Override
	public int getCount() {
		return grids.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View grid = grids.get(position);
		container.addView(grid);
		return grid;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; the grid stays in grids and is added back by instantiateItem.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the grid itself as the page key, so identity is enough.
		return view == object;
	}
}
