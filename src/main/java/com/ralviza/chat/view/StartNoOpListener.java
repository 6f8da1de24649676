/*
 * Does nothing on click, and its stored start screen is never read.
 */
package com.ralviza.chat.view;

import android.view.View;

class StartNoOpListener implements View.OnClickListener {
    final ActivityStart startScreen;

    StartNoOpListener(ActivityStart startScreen) {
        this.startScreen = startScreen;
    }

    @Override
    public void onClick(View v) {
    }
}
