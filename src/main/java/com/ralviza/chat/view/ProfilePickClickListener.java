/*
 * Shows the birthday date picker on the profile form, using the support fragment manager and an
 * empty tag.
 */
package com.ralviza.chat.view;

import android.view.View;

class ProfilePickClickListener
    implements android.view.View.OnClickListener
{

    final ActivityMyProfile profile;

    ProfilePickClickListener(ActivityMyProfile activitymyprofile)
    {
        profile = activitymyprofile;
    }

    public void onClick(View view)
    {
        profile.datePicker.show(profile.getSupportFragmentManager(), "");
    }
}
