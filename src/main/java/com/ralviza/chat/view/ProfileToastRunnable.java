/*
 * Shows the given message as a long toast on the profile form when run.
 */
package com.ralviza.chat.view;

import android.widget.Toast;

class ProfileToastRunnable
    implements Runnable
{

    final String message;
    final ActivityMyProfile profile;

    ProfileToastRunnable(ActivityMyProfile activitymyprofile, String message)
    {
        profile = activitymyprofile;
        this.message = message;
    }

    public void run()
    {
        Toast.makeText(profile.appContext, message, Toast.LENGTH_LONG).show();
    }
}
