/*
 * Empties the add-friend screen's search input; the owner listener supplies the activity that
 * holds the field.
 */
package com.ralviza.chat.view;

class ClearSearchRunnable implements Runnable{

        final AddFriendSubmitListener owner;
        ClearSearchRunnable(AddFriendSubmitListener owner){
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.addFriendActivity.searchInput.setText("");
        }
    }
