package com.ralviza.chat.view;

import android.view.View;
import android.widget.Toast;

import com.ralviza.chat.R;
import com.ralviza.chat.core.XmppConnectionManager;
import com.ralviza.chat.db.SessionState;

class LoginClickListener implements View.OnClickListener {

	final ActivityLogin login;

	LoginClickListener(ActivityLogin login) {
		this.login = login;
	}

	@Override
	public void onClick(View v) {
		// Both fields must be non-empty before any connection attempt.
		if (login.usernameEdit.getText().toString().length() == 0) {
			Toast.makeText(login.appContext, login.getString(R.string.login_info_user), Toast.LENGTH_LONG).show();
		} else if (login.passwordEdit.getText().toString().length() == 0) {
			Toast.makeText(login.appContext, login.getString(R.string.login_info_pass), Toast.LENGTH_LONG).show();
		} else {
			login.showProgress();
			SessionState.username = login.usernameEdit.getText().toString();
			SessionState.password = login.passwordEdit.getText().toString();

			XmppConnectionManager xmppManager = XmppConnectionManager.getInstance();
			// The activity is added as a listener before connect is called, so it hears the
			// outcome of this attempt.
			xmppManager.addListener(login);
			xmppManager.connect();
		}
	}

}
