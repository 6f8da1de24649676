/*
 * Sends a sign-up form and turns the HTTP outcome into UI changes. The click listener fills and
 * sends the single request built in onCreate, and this activity, as its ResultCallback, hides the
 * progress and shows a toast. Every UI change goes through runOnUiThread because of where the
 * callbacks arrive.
 */
package com.ralviza.chat.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralviza.chat.R;
import com.ralviza.chat.db.UserPrefs;
import com.ralviza.chat.entity.LoginRequest;
import com.ralviza.http.HttpMethod;
import com.ralviza.http.HttpRequest;
import com.ralviza.http.ResultCallback;

/**
 * Sign-up form. RegisterClickListener checks the fields and sends request; the answer comes back
 * here on the request's thread. A successful sign-up stores the email, so "continue" on the start
 * screen leads to verification; the link below the form (VerificationOpenClickListener) leads there
 * too.
 */
public class ActivityDaftar extends AppCompatActivity implements ResultCallback<LoginRequest> {

	Context appContext;
	EditText usernameEdit;
	EditText picEdit;
	EditText nameEdit;
	EditText emailEdit;
	EditText passwordEdit;
	EditText passwordConfirmEdit;
	LinearLayout progressLayout;
	/**
	 * Created once with a new LoginRequest, and typed so that onSuccess receives a LoginRequest as
	 * well.
	 */
	HttpRequest<LoginRequest> request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daftar);
		appContext = getApplicationContext();
		usernameEdit = findViewById(R.id.register_username);
		picEdit = findViewById(R.id.register_pic);
		nameEdit = findViewById(R.id.register_name);
		emailEdit = findViewById(R.id.register_email);
		passwordEdit = findViewById(R.id.register_password);
		passwordConfirmEdit = findViewById(R.id.register_password_confirm);
		progressLayout = findViewById(R.id.register_progress);
		// One request for the screen: a new click overwrites the params and sends it again.
		request = new HttpRequest<LoginRequest>(false, "https://chat.example/api/register", HttpMethod.Post, this, new LoginRequest());
		findViewById(R.id.register_submit).setOnClickListener(new RegisterClickListener(this));
		findViewById(R.id.register_verification).setOnClickListener(new VerificationOpenClickListener(this));
	}

	/**
	 * Can be called from any thread, since it posts to the UI thread.
	 */
	void showProgress() {
		runOnUiThread(new RegisterShowProgressTask(this));
	}

	@Override
	public void onSuccess(LoginRequest result) {
		runOnUiThread(new RegisterHideProgressTask(this));
		// Boolean.TRUE.equals treats a missing success flag as failure instead of throwing on
		// unboxing.
		if (Boolean.TRUE.equals(result.getSuccess())) {
			runOnUiThread(new RegisterResultToast(this, result));
			// The email is read from the field when the answer arrives, so an edit made while the
			// request ran is what gets stored.
			UserPrefs.setEmail(appContext, emailEdit.getText().toString());
		} else {
			// A rejected sign-up shows the toast built from the result, and no email is stored.
			runOnUiThread(new RegisterStatusToast(this, result));
		}
	}

	@Override
	public void onError(String error) {
		// Both tasks are posted in order, so the progress is hidden before the error toast
		// appears.
		runOnUiThread(new RegisterHideProgressTask(this));
		runOnUiThread(new RegisterMessageToast(this, error));
	}
}
