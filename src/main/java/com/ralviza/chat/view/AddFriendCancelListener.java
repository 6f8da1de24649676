/*
 * Leaves the add-friend screen without adding anyone. It starts the main screen and finishes the
 * add-friend activity, so the main screen replaces it.
 */
package com.ralviza.chat.view;

import android.content.Intent;
import android.view.View;

class AddFriendCancelListener implements View.OnClickListener {
    final ActivityAddFriend addFriendActivity;

    AddFriendCancelListener(ActivityAddFriend addFriendActivity) {
        this.addFriendActivity = addFriendActivity;
    }

    @Override
    public void onClick(View v) {
        addFriendActivity.startActivity(new Intent(addFriendActivity.getBaseContext(), MainActivity.class));
        addFriendActivity.finish();
    }
}
