/*
 * Back button handler for the chat screen: starts MainActivity, then finishes the chat activity so
 * it does not stay on the back stack.
 */
package com.ralviza.chat.view;

import android.content.Intent;
import android.view.View;

class BackClickListener implements View.OnClickListener {

    final ActivityChat activity;

    BackClickListener(ActivityChat activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity.getBaseContext(), MainActivity.class));
        activity.finish();
    }
}
