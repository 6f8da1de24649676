package com.ralviza.chat.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opening a row starts ActivityChat for that friend and then calls finish() on the object from
 * getActivity().
 */
class ChatListItemClickListener implements AdapterView.OnItemClickListener {

    final ChatListFragment fragment;

    ChatListItemClickListener(ChatListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent chatIntent = new Intent(fragment.context, ActivityChat.class);
        // position indexes chatList directly, so the adapter must list rows in chatList order.
        chatIntent.putExtra("id", fragment.chatList.get(position).getFriend().getUsername());
        fragment.startActivity(chatIntent);
        fragment.getActivity().finish();
    }
}
