package com.ralviza.chat.view;

import android.view.View;
import android.widget.Toast;

import com.ralviza.chat.R;

/**
 * Checks the fields in a fixed order and toasts only the first problem. The request is sent only
 * when every check passes.
 */
class RegisterClickListener implements View.OnClickListener {

	final ActivityDaftar daftar;

	RegisterClickListener(ActivityDaftar daftar) {
		this.daftar = daftar;
	}

	@Override
	public void onClick(View v) {
		if (daftar.usernameEdit.getText().toString().length() == 0) {
			Toast.makeText(daftar.appContext, daftar.getString(R.string.register_info_nim), Toast.LENGTH_LONG).show();
		} else if (daftar.picEdit.getText().toString().length() == 0) {
			Toast.makeText(daftar.appContext, daftar.getString(R.string.register_info_pic), Toast.LENGTH_LONG).show();
		} else if (daftar.nameEdit.getText().toString().length() == 0) {
			Toast.makeText(daftar.appContext, daftar.getString(R.string.register_info_nama), Toast.LENGTH_LONG).show();
		} else if (daftar.emailEdit.getText().toString().length() == 0) {
			Toast.makeText(daftar.appContext, daftar.getString(R.string.register_info_email), Toast.LENGTH_LONG).show();
		} else if (daftar.passwordEdit.getText().toString().length() == 0) {
			Toast.makeText(daftar.appContext, daftar.getString(R.string.register_info_password), Toast.LENGTH_LONG).show();
		} else if (daftar.passwordConfirmEdit.getText().toString().length() == 0) {
			Toast.makeText(daftar.appContext, daftar.getString(R.string.register_info_password2), Toast.LENGTH_LONG).show();
		} else if (daftar.passwordEdit.getText().length() < 6) {
			Toast.makeText(daftar.appContext, daftar.getString(R.string.register_info_password_min), Toast.LENGTH_LONG).show();
		} else if (!daftar.passwordEdit.getText().toString().equals(daftar.passwordConfirmEdit.getText().toString())) {
			Toast.makeText(daftar.appContext, daftar.getString(R.string.register_confirm_notmatch), Toast.LENGTH_LONG).show();
		} else {
			// Progress is shown before sending. The confirmation field is never put into the
			// request.
			daftar.showProgress();
			daftar.request.addParam("nama", daftar.nameEdit.getText().toString());
			daftar.request.addParam("username", daftar.usernameEdit.getText().toString());
			daftar.request.addParam("pic", daftar.picEdit.getText().toString());
			daftar.request.addParam("password", daftar.passwordEdit.getText().toString());
			daftar.request.addParam("email", daftar.emailEdit.getText().toString());
			daftar.request.send();
		}
	}

}
