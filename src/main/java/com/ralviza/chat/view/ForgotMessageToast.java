package com.ralviza.chat.view;

import android.widget.Toast;

/**
 * Shows the text captured at construction as a long toast.
 */
class ForgotMessageToast implements Runnable {
	@Override
	public void run() {
		Toast.makeText(forgot.appContext, message, Toast.LENGTH_LONG).show();
	}

	final ActivityForgot forgot;
	final String message;

	ForgotMessageToast(ActivityForgot forgot, String message) {
		this.forgot = forgot;
		this.message = message;
	}
}
