package com.ralviza.chat.view;

import android.view.View;

import com.ralviza.chat.android.AndroidUtilities;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.view.adapter.ChatListAdapter;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

/**
 * Deletes every stored message whose from_id is the friend's username, then rebuilds the list
 * from the database.
 */
class ChatListClearConfirmListener implements View.OnClickListener {

    final ChatListMenuListener menuListener;

    ChatListClearConfirmListener(ChatListMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(View v) {
        // dismiss() is called on the dialog before any database work, so it runs even when the delete
        // fails.
        menuListener.parentListener.fragment.dialog.dismiss();
        try {
            List<ChatMessage> messages = menuListener.parentListener.fragment.dbHelper.chatMessageDao.queryBuilder().where()
                    .eq("from_id", new SelectArg(menuListener.parentListener.fragment.chatList.get(menuListener.position).getFriend().getUsername())).query();
            menuListener.parentListener.fragment.dbHelper.chatMessageDao.delete(messages);
            // Reloading gives a new list object, so a new adapter is built for it; the old adapter
            // would still show the old list.
            menuListener.parentListener.fragment.chatList = menuListener.parentListener.fragment.dbHelper.getChatList();
            menuListener.parentListener.fragment.adapter = new ChatListAdapter(menuListener.parentListener.fragment.context, menuListener.parentListener.fragment.chatList);
            AndroidUtilities.runOnUIThread(new ChatListClearRefreshTask(this));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
