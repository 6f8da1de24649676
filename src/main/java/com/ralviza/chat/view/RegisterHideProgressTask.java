package com.ralviza.chat.view;

import android.view.View;

/**
 * Touches a view, so it must run on the UI thread.
 */
class RegisterHideProgressTask implements Runnable {
	@Override
	public void run() {
		daftar.progressLayout.setVisibility(View.GONE);
	}

	final ActivityDaftar daftar;

	RegisterHideProgressTask(ActivityDaftar daftar) {
		this.daftar = daftar;
	}
}
