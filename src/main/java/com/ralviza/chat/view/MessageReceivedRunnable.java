/*
 * Captures the chat and the message on the thread that built it. It passes the message on only
 * when run() is called.
 */
package com.ralviza.chat.view;

import com.ralviza.chat.entity.ChatMessage;

/**
 * Carries a message received from the chat partner to the UI thread, where the list the adapter
 * reads may grow.
 */
class MessageReceivedRunnable implements Runnable {

	final ActivityChat chat;
	final ChatMessage message;

	MessageReceivedRunnable(ActivityChat chat, ChatMessage message) {
		this.chat = chat;
		this.message = message;
	}

	@Override
	public void run() {
		chat.addReceivedMessage(message);
	}

}
