/*
 * Supplies the four pages of the about screen to a view pager. Each position from 0 to 3 maps to a
 * fragment in getItem and to a tab title in getPageTitle, in the same order, and getCount fixes
 * the number of tabs at four.
 */
package com.ralviza.chat.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;

import com.ralviza.chat.view.about.AboutDeveloperFragment;
import com.ralviza.chat.view.about.AboutLicenseFragment;
import com.ralviza.chat.view.about.AboutUmmmFragment;
import com.ralviza.chat.view.about.AboutSupportFragment;

class AboutPagerAdapter
    extends FragmentPagerAdapter
{

    final SlidingTabFragment owner;

    public AboutPagerAdapter(SlidingTabFragment about, FragmentManager fragmentManager)
    {
        super(fragmentManager);
        owner = about;
    }

    // Page fragment for the given tab position
    public Fragment getItem(int i)
    {
        // Any position other than 0, 1 or 2 falls through to the license page, so position 3 and
        // anything past it show the license.
        if(i == 0)
            return new AboutUmmmFragment();
        if(i == 1)
            return new AboutDeveloperFragment();
        if(i == 2)
            return new AboutSupportFragment();
        return new AboutLicenseFragment();
    }

    public int getCount()
    {
        // Must match the number of positions handled in getItem and getPageTitle.
        return 4;
    }

    public CharSequence getPageTitle(int i)
    {
        // Titles follow the same position order as getItem, with every position past 2 also titled
        // "License".
        if(i == 0)
            return "Campus Messenger";
        if(i == 1)
            return "Rock and roll";
        if(i == 2)
            return "Support";
        return "License";
    }
}
