/*
 * Holds the chat activity only to reach its attachMenu field, which must exist before the first
 * click.
 */
package com.ralviza.chat.view;

import android.view.View;

/**
 * Opens the attachment menu; ActivityChatContextMenuListener handles the pick.
 */
class AttachClickListener implements View.OnClickListener {

	final ActivityChat chat;

	AttachClickListener(ActivityChat chat) {
		this.chat = chat;
	}

	@Override
	public void onClick(View v) {
		chat.attachMenu.show();
	}

}
