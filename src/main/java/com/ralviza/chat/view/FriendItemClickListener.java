/*
 * Opens the chat screen for a tapped friend, passing the friend's username under the "id" extra,
 * then finishes the hosting activity. The position indexes friends, the possibly filtered list the
 * adapter shows.
 */
package com.ralviza.chat.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class FriendItemClickListener implements AdapterView.OnItemClickListener {
    final FriendListFragment fragment;

    FriendItemClickListener(FriendListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(fragment.context, ActivityChat.class);
        i.putExtra("id", fragment.friends.get(position).getUsername());
        fragment.startActivity(i);
        fragment.getActivity().finish();
    }
}
