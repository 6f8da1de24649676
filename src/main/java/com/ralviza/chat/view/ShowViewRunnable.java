/*
 * Makes the add-friend screen's progress view visible; ToastRunnable hides it again when it shows
 * its message.
 */
package com.ralviza.chat.view;

import android.view.View;

class ShowViewRunnable implements Runnable{

        final AddFriendSubmitListener owner;

        ShowViewRunnable(AddFriendSubmitListener owner){
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.addFriendActivity.progressView.setVisibility(View.VISIBLE);
        }
    }
