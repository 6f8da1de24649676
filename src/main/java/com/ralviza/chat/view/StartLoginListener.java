/*
 * Sends the user from the start screen to the login screen, finishing the start screen so it is
 * not kept underneath.
 */
package com.ralviza.chat.view;

import android.content.Intent;
import android.view.View;

class StartLoginListener implements View.OnClickListener {
    final ActivityStart startScreen;

    StartLoginListener(ActivityStart startScreen) {
        this.startScreen = startScreen;
    }

    @Override
    public void onClick(View v) {
        startScreen.startActivity(new Intent(startScreen.appContext, ActivityLogin.class));
        startScreen.finish();
    }
}
