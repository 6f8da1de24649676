package com.ralviza.chat.view;

import android.widget.Toast;

/**
 * Shows the text captured at construction as a long toast.
 */
class RegisterMessageToast implements Runnable {
	@Override
	public void run() {
		Toast.makeText(daftar.appContext, message, Toast.LENGTH_LONG).show();
	}

	final ActivityDaftar daftar;
	final String message;

	RegisterMessageToast(ActivityDaftar daftar, String message) {
		this.daftar = daftar;
		this.message = message;
	}
}
