package com.ralviza.chat.view;

import org.jivesoftware.smack.util.StringUtils;

import com.ralviza.chat.mapper.AccountUtils;

class UpdateChatTitleRunnable implements Runnable{
    final UpdateChatHeaderRunnable updater;

    UpdateChatTitleRunnable(UpdateChatHeaderRunnable updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        // The name falls back to the normalized username when the stored name is null or empty.
        String name = StringUtils.isNullOrEmpty(updater.activity.friend.getName()) ? AccountUtils.normalizeUsername(updater.activity.friend.getUsername()) : updater.activity.friend.getName();
        updater.activity.getSupportActionBar().setTitle(name);
        // The subtitle is presence, then " - ", then status. For example, X and Y give "X - Y";
        // without a status, X alone.
        updater.activity.getSupportActionBar().setSubtitle(updater.activity.friend.getPresence().toString()
                + (StringUtils.isNullOrEmpty(updater.activity.friend.getStatus()) ? "" : " - " + updater.activity.friend.getStatus()));
    }
}
