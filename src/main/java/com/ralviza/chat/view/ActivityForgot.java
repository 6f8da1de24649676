package com.ralviza.chat.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralviza.chat.R;
import com.ralviza.chat.entity.LoginRequest;
import com.ralviza.http.HttpMethod;
import com.ralviza.http.HttpRequest;
import com.ralviza.http.ResultCallback;

/**
 * Asks the backend to send a new password to the given email. ForgotClickListener sends request;
 * the answer comes back here on the request's thread and is shown.
 */
public class ActivityForgot extends AppCompatActivity implements ResultCallback<LoginRequest> {

	Context appContext;
	EditText emailEdit;
	LinearLayout progressLayout;
	HttpRequest<LoginRequest> request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot);
		appContext = getApplicationContext();
		emailEdit = findViewById(R.id.forgot_email);
		progressLayout = findViewById(R.id.forgot_progress);
		// One request for the screen: a new click overwrites the email and sends it again.
		request = new HttpRequest<LoginRequest>(false, "https://chat.example/api/forgot", HttpMethod.Post, this, new LoginRequest());
		findViewById(R.id.forgot_submit).setOnClickListener(new ForgotClickListener(this));
	}

	void showProgress() {
		runOnUiThread(new ForgotShowProgressTask(this));
	}

	@Override
	public void onSuccess(LoginRequest result) {
		runOnUiThread(new ForgotHideProgressTask(this));
		if (Boolean.TRUE.equals(result.getSuccess())) {
			runOnUiThread(new ForgotResultToast(this, result));
		} else {
			runOnUiThread(new ForgotStatusToast(this, result));
		}
	}

	@Override
	public void onError(String error) {
		runOnUiThread(new ForgotHideProgressTask(this));
		runOnUiThread(new ForgotMessageToast(this, error));
	}
}
