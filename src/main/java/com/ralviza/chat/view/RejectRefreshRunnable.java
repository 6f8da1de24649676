/*
 * Runs after a rejected request is deleted from the fragment's friends: redraws the adapter, then
 * shows the list when entries remain or the hint once it is empty.
 */
package com.ralviza.chat.view;

class RejectRefreshRunnable implements Runnable {

    final FriendRequestMenuListener menuListener;

    RejectRefreshRunnable(FriendRequestMenuListener menuListener){
        this.menuListener = menuListener;
    }

    @Override
    public void run() {

        menuListener.itemListener.fragment.adapter.notifyDataSetChanged();

        if(menuListener.itemListener.fragment.friends.size() > 0){
            menuListener.itemListener.fragment.showList();
        }else{
            menuListener.itemListener.fragment.showHint();
        }
    }
}
