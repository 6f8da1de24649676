package com.ralviza.chat.view;

import android.view.View;

/**
 * Touches a view, so it must run on the UI thread.
 */
class LoginHideProgressTask implements Runnable {
	@Override
	public void run() {
		login.progressLayout.setVisibility(View.GONE);
	}

	final ActivityLogin login;

	LoginHideProgressTask(ActivityLogin login) {
		this.login = login;
	}
}
