package com.ralviza.chat.view;

class RosterRefreshRunnable implements Runnable {
    final ConfirmDeleteListener confirmListener;

    RosterRefreshRunnable(ConfirmDeleteListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void run() {
        // Redraws the list after a friend was removed from friends.
        confirmListener.popupItem.longClickListener.fragment.adapter.notifyDataSetChanged();
    }
}
