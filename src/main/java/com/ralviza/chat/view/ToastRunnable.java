/*
 * Shows message as a long toast on the add-friend screen and hides its progress view, undoing what
 * ShowViewRunnable made visible; owner supplies the activity, context and view.
 */
package com.ralviza.chat.view;

import android.view.View;
import android.widget.Toast;

class ToastRunnable implements Runnable{

        final AddFriendSubmitListener owner;
        final String message;

        ToastRunnable(AddFriendSubmitListener owner, String message){
            this.owner = owner;
            this.message = message;
        }

        @Override
        public void run() {
            Toast.makeText(owner.addFriendActivity.context, message, Toast.LENGTH_LONG).show();
            owner.addFriendActivity.progressView.setVisibility(View.GONE);
        }
    }
