/*
 * Follows FriendRequestFragment's 123 handler: redraws the adapter and picks list or hint
 * depending on whether friends still has entries.
 */
package com.ralviza.chat.view;

class RemoveRefreshRunnable implements Runnable {

    final FriendRequestFragment fragment;

    RemoveRefreshRunnable(FriendRequestFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.adapter.notifyDataSetChanged();

        if(fragment.friends.size() > 0){
            fragment.showList();
        }else{
            fragment.showHint();
        }
    }
}
