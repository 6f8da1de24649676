package com.ralviza.chat.view;

import android.widget.Toast;

import com.ralviza.chat.entity.LoginRequest;

/**
 * The message is read when this runs, not when it is built, so it shows whatever the request holds
 * at that moment.
 */
class ForgotResultToast implements Runnable {
	@Override
	public void run() {
		Toast.makeText(forgot.appContext, request.getMessage(), Toast.LENGTH_LONG).show();
	}

	final ActivityForgot forgot;
	final LoginRequest request;

	ForgotResultToast(ActivityForgot forgot, LoginRequest request) {
		this.forgot = forgot;
		this.request = request;
	}
}
