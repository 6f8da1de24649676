/*
 * On every edit the whole current text goes to the fragment, not just the changed part. The start,
 * before and count arguments are never used.
 */
package com.ralviza.chat.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Narrows the friend list to the names that start with the typed text; clearing the text shows
 * everyone again.
 */
class FriendSearchWatcher implements TextWatcher {

    final FriendListFragment fragment;

    FriendSearchWatcher(FriendListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Nothing to do before the change; the list follows the new text in onTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // toString gives the fragment a String that later edits to the field cannot change.
        fragment.filterFriends(s.toString());
    }

    /**
     * Nothing to do; onTextChanged has already filtered the list.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }
}
