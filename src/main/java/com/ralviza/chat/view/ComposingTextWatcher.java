/*
 * Only afterTextChanged acts. TextWatcher requires the other two callbacks, which are left empty.
 */
package com.ralviza.chat.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Tells the chat partner that this side is typing whenever the input changes and is not empty.
 * Emptying the input after a send therefore sends nothing.
 */
class ComposingTextWatcher implements TextWatcher {

	final ActivityChat chat;

	ComposingTextWatcher(ActivityChat chat) {
		this.chat = chat;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 0) {
			// Runs once per edit, so every keystroke and every deletion that leaves some text
			// sends another notification.
			chat.notifyComposing();
		}
	}

}
