/*
 * Starts image picking on the profile form by calling pickImage with request code 2.
 */
package com.ralviza.chat.view;

import android.view.View;

class ProfileChooseClickListener
    implements android.view.View.OnClickListener
{

    final ActivityMyProfile profile;

    ProfileChooseClickListener(ActivityMyProfile activitymyprofile)
    {
        profile = activitymyprofile;
    }

    public void onClick(View view)
    {
        profile.pickImage(2);
    }
}
