package com.ralviza.chat.view;

import android.view.View;

/**
 * Touches a view, so it must run on the UI thread.
 */
class LoginShowProgressTask implements Runnable {
	@Override
	public void run() {
		login.progressLayout.setVisibility(View.VISIBLE);
	}

	final ActivityLogin login;

	LoginShowProgressTask(ActivityLogin login) {
		this.login = login;
	}
}
