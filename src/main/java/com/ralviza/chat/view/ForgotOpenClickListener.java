package com.ralviza.chat.view;

import android.content.Intent;
import android.view.View;

class ForgotOpenClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		Intent forgot = new Intent(login.getBaseContext(), ActivityForgot.class);
		login.startActivity(forgot);
		// The login screen finishes on the way to the forgot screen.
		login.finish();
	}

	final ActivityLogin login;

	ForgotOpenClickListener(ActivityLogin login) {
		this.login = login;
	}
}
