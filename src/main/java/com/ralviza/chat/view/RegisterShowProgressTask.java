package com.ralviza.chat.view;

import android.view.View;

/**
 * Touches a view, so it must run on the UI thread.
 */
class RegisterShowProgressTask implements Runnable {
	@Override
	public void run() {
		daftar.progressLayout.setVisibility(View.VISIBLE);
	}

	final ActivityDaftar daftar;

	RegisterShowProgressTask(ActivityDaftar daftar) {
		this.daftar = daftar;
	}
}
