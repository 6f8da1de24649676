/*
 * Handles a choice in the image source dialog by launching the chosen option's intent for a
 * result, under the request code given at construction.
 */
package com.ralviza.chat.view;

import android.content.DialogInterface;

import com.ralviza.chat.system.menu.ChooserOption;

import java.util.ArrayList;

class ProfileOptionClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final int requestCode;
    final ActivityMyProfile profile;
    final ArrayList<ChooserOption> options;

    ProfileOptionClickListener(ActivityMyProfile activitymyprofile, ArrayList<ChooserOption> arraylist, int requestCode)
    {
        profile = activitymyprofile;
        options = arraylist;
        this.requestCode = requestCode;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        // The index i is the tapped dialog item, so options must be in the same order as the
        // dialog's entries.
        profile.startActivityForResult(options.get(i).intent, requestCode);
    }
}
