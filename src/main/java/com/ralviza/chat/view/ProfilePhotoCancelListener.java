/*
 * Cleans up the pending crop source when the photo dialog is cancelled.
 */
package com.ralviza.chat.view;

import android.content.DialogInterface;

class ProfilePhotoCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final ActivityMyProfile profile;

    ProfilePhotoCancelListener(ActivityMyProfile activitymyprofile)
    {
        profile = activitymyprofile;
    }

    public void onCancel(DialogInterface dialoginterface)
    {
        if(profile.cropSourceUri != null)
        {
            // The URI is deleted through the content resolver and then set to null, so a second
            // cancel does nothing.
            profile.getContentResolver().delete(profile.cropSourceUri, null, null);
            profile.cropSourceUri = null;
        }
    }
}
