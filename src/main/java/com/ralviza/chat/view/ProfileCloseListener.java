/*
 * Closes the friend profile screen when the close view is clicked.
 */
package com.ralviza.chat.view;

import android.view.View;

class ProfileCloseListener
    implements android.view.View.OnClickListener
{

    final ActivityProfile profile;

    ProfileCloseListener(ActivityProfile activityprofile)
    {
        profile = activityprofile;
    }

    public void onClick(View view)
    {
        profile.finish();
    }
}
