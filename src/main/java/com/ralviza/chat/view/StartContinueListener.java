/*
 * Routes the start screen's continue button. With a stored email the user goes to verification,
 * otherwise to registration, and either way the start screen finishes.
 */
package com.ralviza.chat.view;

import android.content.Intent;
import android.view.View;

import com.ralviza.chat.db.UserPrefs;

class StartContinueListener implements View.OnClickListener {
    final ActivityStart startScreen;

    StartContinueListener(ActivityStart startScreen) {
        this.startScreen = startScreen;
    }

    @Override
    public void onClick(View v) {
        // getEmail must not return null here, since length() is called on its result.
        if (UserPrefs.getEmail(startScreen.appContext).length() > 0) {
            startScreen.startActivity(new Intent(startScreen.appContext, ActivityVerifikasi.class));
            startScreen.finish();
        } else {
            startScreen.startActivity(new Intent(startScreen.appContext, ActivityDaftar.class));
            startScreen.finish();
        }
    }
}
