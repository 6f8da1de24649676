/*
 * Opens ActivityMyProfile from the main screen and finishes MainActivity, so it does not stay
 * behind the profile screen.
 */
package com.ralviza.chat.view;

import android.content.Intent;
import android.view.View;

class ProfileClickListener implements View.OnClickListener {

    final MainActivity activity;

    ProfileClickListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity.context, ActivityMyProfile.class));
        activity.finish();
    }
}
