package com.ralviza.chat.view;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralviza.chat.R;
import com.ralviza.chat.core.ConnectionCallback;
import com.ralviza.chat.core.XmppConnectionManager;
import com.ralviza.chat.db.DatabaseHelper;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.VCardManager;

/**
 * Logs in to the XMPP server with the typed username and password (LoginClickListener). Once
 * connected, LoginAccountTask loads the profile and roster and adds the Android account.
 * When the account authenticator starts this screen, the intent carries its response, which
 * LoginAccountTask answers with the new account (as AccountAuthenticatorActivity would).
 */
public class ActivityLogin extends AppCompatActivity implements ConnectionCallback {

	Context appContext;
	EditText usernameEdit;
	EditText passwordEdit;
	LinearLayout progressLayout;
	DatabaseHelper dbHelper;
	VCardManager vCardManager;
	AccountManager accountManager;
	AccountAuthenticatorResponse authResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		appContext = getApplicationContext();
		dbHelper = new DatabaseHelper(appContext);
		authResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
		if (authResponse != null) {
			authResponse.onRequestContinued();
		}
		usernameEdit = findViewById(R.id.login_username);
		passwordEdit = findViewById(R.id.login_password);
		progressLayout = findViewById(R.id.login_progress);
		findViewById(R.id.login_submit).setOnClickListener(new LoginClickListener(this));
		findViewById(R.id.login_forgot).setOnClickListener(new ForgotOpenClickListener(this));
	}

	void showProgress() {
		runOnUiThread(new LoginShowProgressTask(this));
	}

	/**
	 * Called on the connecting thread once logged in; the progress stays up until LoginAccountTask
	 * leaves this screen.
	 */
	@Override
	public void onConnected(XMPPTCPConnection connection) {
		new LoginAccountTask(this, connection).execute();
	}

	/**
	 * Called on the connecting thread when the login fails. The listener is removed (on the UI
	 * thread, not inside the manager's loop over its listeners), so the next click adds it once.
	 */
	@Override
	public void onError(String message) {
		runOnUiThread(new LoginHideProgressTask(this));
		runOnUiThread(new ShowToastRunnable(this, message));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				XmppConnectionManager.getInstance().removeListener(ActivityLogin.this);
			}
		});
	}
}
