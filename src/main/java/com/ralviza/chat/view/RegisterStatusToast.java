package com.ralviza.chat.view;

import android.widget.Toast;

import com.ralviza.chat.entity.LoginRequest;

/**
 * The message is read when this runs, not when it is built, so it shows whatever the request holds
 * at that moment.
 */
class RegisterStatusToast implements Runnable {
	@Override
	public void run() {
		Toast.makeText(daftar.appContext, request.getMessage(), Toast.LENGTH_LONG).show();
	}

	final ActivityDaftar daftar;
	final LoginRequest request;

	RegisterStatusToast(ActivityDaftar daftar, LoginRequest request) {
		this.daftar = daftar;
		this.request = request;
	}
}
