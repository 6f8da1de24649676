/*
 * Opens the avatar in the image zoom screen when the friend's photo is clicked.
 */
package com.ralviza.chat.view;

import android.content.Intent;
import android.view.View;

class ProfileImageZoomListener
    implements android.view.View.OnClickListener
{

    final String path;
    final ProfileDisplayRunnable parent;

    ProfileImageZoomListener(ProfileDisplayRunnable profiledisplayrunnable, String path)
    {
        parent = profiledisplayrunnable;
        this.path = path;
    }

    public void onClick(View view)
    {
        Intent intent = new Intent(parent.profile.appContext, ImageZoomActivity.class);
        intent.putExtra("img_uri", path);
        parent.profile.startActivity(intent);
    }
}
