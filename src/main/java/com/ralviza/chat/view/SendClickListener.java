package com.ralviza.chat.view;

import android.view.View;

/**
 * All send logic lives in ActivityChat.sendText.
 */
class SendClickListener implements View.OnClickListener {

	final ActivityChat chat;

	SendClickListener(ActivityChat chat) {
		this.chat = chat;
	}

	@Override
	public void onClick(View v) {
		chat.sendText();
	}

}
