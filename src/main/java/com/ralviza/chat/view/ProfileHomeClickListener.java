/*
 * Leaves the profile form for the main screen, finishing the form so it is removed from the back
 * stack.
 */
package com.ralviza.chat.view;

import android.content.Intent;
import android.view.View;

class ProfileHomeClickListener
    implements android.view.View.OnClickListener
{

    final ActivityMyProfile profile;

    ProfileHomeClickListener(ActivityMyProfile activitymyprofile)
    {
        profile = activitymyprofile;
    }

    public void onClick(View view)
    {
        profile.startActivity(new Intent(profile.getBaseContext(), MainActivity.class));
        profile.finish();
    }
}
