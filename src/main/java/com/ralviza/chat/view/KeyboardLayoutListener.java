/*
 * Forwards each global layout pass to the chat. It fires only once it is registered with the
 * window's view tree observer.
 */
package com.ralviza.chat.view;

import android.view.ViewTreeObserver;

/**
 * Runs after every layout of the chat window, so the chat sees the keyboard come and go.
 */
class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final ActivityChat chat;

	KeyboardLayoutListener(ActivityChat chat) {
		this.chat = chat;
	}

	@Override
	public void onGlobalLayout() {
		chat.checkKeyboard();
	}

}
