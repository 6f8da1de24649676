package com.ralviza.chat.view;

/**
 * Drops the bottom padding reserved for the emoji panel. A null layout is skipped.
 */
class HideEmojiTask implements Runnable {
	@Override
	public void run() {
		if (chat.sizeNotifierLayout != null) {
			chat.sizeNotifierLayout.setPadding(0, 0, 0, 0);
		}
	}

	final ActivityChat chat;

	HideEmojiTask(ActivityChat chat) {
		this.chat = chat;
	}
}
