package com.ralviza.chat.view;

import android.view.View;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Acts only when emojiShown differs from the value captured at construction. When the panel is
 * shown, the toolbar takes the friend's name and status; otherwise the detail layout returns.
 * Either change ends with a scroll to the bottom.
 */
class KeyboardCheckTask implements Runnable {
	@Override
	public void run() {
		if (chat.emojiShown != visible) {
			if (chat.emojiShown) {
				chat.detailLayout.setVisibility(View.GONE);
				chat.toolbar.setTitle(chat.friend.getName());
				chat.toolbar.setSubtitle(chat.friend.getPresence().toString()
						+ (StringUtils.isNullOrEmpty(chat.friend.getStatus()) ? "" : " - " + chat.friend.getStatus()));
			} else {
				chat.detailLayout.setVisibility(View.VISIBLE);
				chat.toolbar.setTitle("");
				chat.toolbar.setSubtitle("");
			}
			chat.scrollToBottom();
		}
	}

	final ActivityChat chat;
	final boolean visible;

	KeyboardCheckTask(ActivityChat chat, boolean visible) {
		this.chat = chat;
		this.visible = visible;
	}
}
