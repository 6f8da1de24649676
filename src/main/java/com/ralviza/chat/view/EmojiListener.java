package com.ralviza.chat.view;

import android.util.Log;
import android.view.KeyEvent;

import com.ralviza.chat.android.AndroidUtilities;
import com.ralviza.chat.android.Emoji;
import com.ralviza.chat.view.component.EmojiView;

class EmojiListener implements EmojiView.Listener {

	final ActivityChat chat;

	EmojiListener(ActivityChat chat) {
		this.chat = chat;
	}

	@Override
	public void onBackspace() {
		// Backspace is sent as a DEL key press, so the input removes whatever precedes the cursor.
		chat.messageInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
	}

	@Override
	public void onEmojiSelected(String symbol) {
		int i = chat.messageInput.getSelectionEnd();
		// getSelectionEnd gives -1 when there is no cursor. In that case the emoji goes at the
		// start.
		if (i < 0) {
			i = 0;
		}
		try {
			CharSequence cs = Emoji.createEmojiSpan(symbol, chat.messageInput.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20.0f));
			chat.messageInput.setText(chat.messageInput.getText().insert(i, cs));
			// The cursor moves past the inserted span: inserting at 3 a span of length 2 puts it
			// at 5.
			int j = i + cs.length();
			chat.messageInput.setSelection(j, j);
		} catch (Exception e) {
			Log.e(ActivityChat.TAG, e.getMessage());
		}
	}

}
