/*
 * Posted by updateView; it notifies whichever adapter the fragment holds when it runs.
 */
package com.ralviza.chat.view;

class NotifyChatAdapterTask implements Runnable {

    final ChatListFragment fragment;

    NotifyChatAdapterTask(ChatListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.adapter.notifyDataSetChanged();
    }
}
