/*
 * Supplies the tabs of MainTabFragment: position 0 gets a new FriendRequestFragment titled from
 * undangan_request, and any other position gets a PendingFriendFragment titled from
 * undangan_pending.
 */
package com.ralviza.chat.view;

import android.support.v4.app.Fragment;

import com.ralviza.chat.R;

class MainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    final MainTabFragment owner;

    /**
     * owner is used only to read the tab title strings.
     */
    public MainPagerAdapter(MainTabFragment owner, android.support.v4.app.FragmentManager fm) {
        super(fm);
        this.owner = owner;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new FriendRequestFragment() : new PendingFriendFragment();
    }

    @Override
    public int getCount() {
        // Must stay in step with the two-way choice in getItem(int) and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? owner.getString(R.string.undangan_request) : owner.getString(R.string.undangan_pending);
    }

}
