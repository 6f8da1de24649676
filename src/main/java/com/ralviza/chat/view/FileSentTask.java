package com.ralviza.chat.view;

/**
 * Refreshes ActivityChat's message adapter. It must run on the UI thread.
 */
class FileSentTask implements Runnable {
	@Override
	public void run() {
		chat.adapter.notifyDataSetChanged();
	}

	final ActivityChat chat;

	FileSentTask(ActivityChat chat) {
		this.chat = chat;
	}
}
