package com.ralviza.chat.view;

import android.view.View;

/**
 * Touches a view, so it must run on the UI thread.
 */
class ForgotShowProgressTask implements Runnable {
	@Override
	public void run() {
		forgot.progressLayout.setVisibility(View.VISIBLE);
	}

	final ActivityForgot forgot;

	ForgotShowProgressTask(ActivityForgot forgot) {
		this.forgot = forgot;
	}
}
