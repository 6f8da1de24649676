package com.ralviza.chat.view;

import android.view.View;

/**
 * Touches a view, so it must run on the UI thread.
 */
class ForgotHideProgressTask implements Runnable {
	@Override
	public void run() {
		forgot.progressLayout.setVisibility(View.GONE);
	}

	final ActivityForgot forgot;

	ForgotHideProgressTask(ActivityForgot forgot) {
		this.forgot = forgot;
	}
}
