package com.ralviza.chat.view;

/**
 * Refreshes ActivityChat's message adapter. It must run on the UI thread.
 */
class VideoSentTask implements Runnable {
	@Override
	public void run() {
		chat.adapter.notifyDataSetChanged();
	}

	final ActivityChat chat;

	VideoSentTask(ActivityChat chat) {
		this.chat = chat;
	}
}
