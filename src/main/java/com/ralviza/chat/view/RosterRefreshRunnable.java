package com.ralviza.chat.view;

class RosterRefreshRunnable implements Runnable {
    final ConfirmDeleteListener confirmListener;

    RosterRefreshRunnable(ConfirmDeleteListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void run() {
        // Redraws the list after a friend was removed from friends, then chooses hint or list by
        // the full set, so a search whose last match was removed keeps its list.
        FriendListFragment fragment = confirmListener.popupItem.longClickListener.fragment;
        fragment.adapter.notifyDataSetChanged();
        if (fragment.allFriends.size() > 0) fragment.showList();
        else fragment.showEmptyState();
    }
}
