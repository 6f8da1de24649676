/*
 * Exposes a shared AccountAuthenticator to the Android account framework through a bound service.
 * onBind returns the authenticator's binder only for the account authenticator intent action and
 * null for any other action. The authenticator is created on the first such bind and kept in a
 * static field for the rest of the process.
 */
package com.ralviza.chat.accountmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AccountAuthenticatorService extends Service {

	static final String TAG = AccountAuthenticatorService.class.getSimpleName();
	private static AccountAuthenticator authenticator = null;

	private AccountAuthenticator getAuthenticator() {
		if (authenticator == null) {
			authenticator = new AccountAuthenticator(this);
		}
		return authenticator;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "Binding the service");
		return intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT) ? getAuthenticator().getIBinder() : null;
	}
}
