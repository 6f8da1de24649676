package com.ralviza.chat.view;

import android.view.View;
import android.widget.Toast;

import com.ralviza.chat.R;

class ForgotClickListener implements View.OnClickListener {

	final ActivityForgot forgot;

	ForgotClickListener(ActivityForgot forgot) {
		this.forgot = forgot;
	}

	@Override
	public void onClick(View v) {
		if (forgot.emailEdit.getText().toString().length() == 0) {
			Toast.makeText(forgot.appContext, forgot.getString(R.string.forgot_info_email), Toast.LENGTH_LONG).show();
		} else {
			// Progress is shown before the request is sent.
			forgot.showProgress();
			forgot.request.addParam("email", forgot.emailEdit.getText().toString());
			forgot.request.send();
		}
	}

}
