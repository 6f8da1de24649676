package com.ralviza.chat.view;

/**
 * Reserves bottom padding equal to the emoji panel height, then requests a layout. A null layout
 * is skipped.
 */
class RestorePaddingTask implements Runnable {
	@Override
	public void run() {
		if (chat.sizeNotifierLayout != null) {
			chat.sizeNotifierLayout.setPadding(0, 0, 0, chat.emojiLayoutParams.height);
			chat.sizeNotifierLayout.requestLayout();
		}
	}

	final ActivityChat chat;

	RestorePaddingTask(ActivityChat chat) {
		this.chat = chat;
	}
}
