/*
 * Lets the system account screens add an account of the app's type. addAccount returns no account:
 * it returns a bundle holding an intent for the login screen, with the caller's
 * AccountAuthenticatorResponse put in that intent so the login screen can answer the request.
 * hasFeatures always reports false, and every other operation throws.
 */
package com.ralviza.chat.accountmanager;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralviza.chat.view.ActivityLogin;

/**
 * Authenticator of the app's account type. Adding an account opens the login screen, which adds
 * the account itself and answers the response it carries. The app keeps no auth tokens and offers
 * no other account operations: those fail with AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION
 * (AbstractAccountAuthenticator turns an UnsupportedOperationException into that error).
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

	/**
	 * Kept only for building the login intent in addAccount; the base class is given the same
	 * context.
	 */
	private final Context context;

	public AccountAuthenticator(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
		// A result bundle holding KEY_INTENT instead of an account asks AccountManager to start
		// this intent. accountType, authTokenType, requiredFeatures and options are not passed on
		// to it.
		Intent intent = new Intent(context, ActivityLogin.class);
		// The response rides in the intent because the login screen is what finishes the request,
		// with the new account or an error; without it that screen would have nothing to answer.
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The account type has no features, so an account never has the ones asked for.
	 */
	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		// The answer does not depend on the account or the feature list, so an empty list also
		// gives false.
		Bundle bundle = new Bundle();
		bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return bundle;
	}
}
