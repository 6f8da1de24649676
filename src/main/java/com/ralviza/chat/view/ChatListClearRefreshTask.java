/*
 * Runs after a chat is cleared. It attaches the adapter that ChatListClearConfirmListener rebuilt
 * to the list view, then shows the list if the reloaded chatList has rows, or the hint if it is
 * empty.
 */
package com.ralviza.chat.view;

class ChatListClearRefreshTask implements Runnable {

    final ChatListClearConfirmListener confirmListener;

    ChatListClearRefreshTask(ChatListClearConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void run() {
        confirmListener.menuListener.parentListener.fragment.listView.setAdapter(confirmListener.menuListener.parentListener.fragment.adapter);
        if (confirmListener.menuListener.parentListener.fragment.chatList.size() > 0)
            confirmListener.menuListener.parentListener.fragment.showList();
        else
            confirmListener.menuListener.parentListener.fragment.showHint();
    }
}
