/*
 * Starts saving the profile form when the save button is clicked.
 */
package com.ralviza.chat.view;

import android.view.View;
import android.widget.Toast;

import com.ralviza.chat.R;
import com.ralviza.chat.core.XmppConnectionManager;

class ProfileSaveClickListener
    implements android.view.View.OnClickListener
{

    final ActivityMyProfile profile;

    ProfileSaveClickListener(ActivityMyProfile activitymyprofile)
    {
        profile = activitymyprofile;
    }

    public void onClick(View view)
    {
        // The connection is checked before the name, so while offline only the "not connected"
        // toast appears.
        if(XmppConnectionManager.getInstance().isReady())
        {
            if(profile.nameEdit.getText().toString().length() == 0)
                Toast.makeText(profile.appContext, profile.getString(R.string.myprofile_enter_name), Toast.LENGTH_LONG).show();
            else
            {
                // The progress dialog is shown before the task starts; SaveProfileTask hides or
                // dismisses it when it finishes.
                profile.progressDialog.show();
                (new SaveProfileTask(profile)).execute();
            }
        } else
        {
            Toast.makeText(profile.appContext, profile.getString(R.string.friend_not_connect), Toast.LENGTH_LONG).show();
        }
    }
}
