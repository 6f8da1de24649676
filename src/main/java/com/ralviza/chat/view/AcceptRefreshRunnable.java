/*
 * Runs after an accepted request is removed from the fragment's friends: redraws the adapter, then
 * shows the list if entries remain or the hint when it is empty.
 */
package com.ralviza.chat.view;

class AcceptRefreshRunnable implements Runnable {

    final FriendRequestMenuListener menuListener;

    AcceptRefreshRunnable(FriendRequestMenuListener menuListener){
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
