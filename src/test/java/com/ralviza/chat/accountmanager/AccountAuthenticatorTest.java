/*
 * Robolectric test that plays the system's part in adding an account. It finds the app's
 * authenticator through the authenticator intent and calls addAccount over its binder. It then
 * follows the returned login intent, submits the login form, and reads the final answer from a
 * queue that the response stub fills.
 */
package com.ralviza.chat.accountmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.ralviza.chat.LocalServers;
import com.ralviza.chat.R;
import com.ralviza.chat.view.ActivityLogin;
import com.ralviza.chat.view.ActivityMyProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorTest {

	/**
	 * Both onResult and onError feed this queue, so the test thread sees whichever answer comes.
	 * An error arrives as a Bundle holding only KEY_ERROR_MESSAGE.
	 */
	private final LinkedBlockingQueue<Bundle> results = new LinkedBlockingQueue<Bundle>();

	/** The system's side of an "add account": it gets the authenticator's answers here. */
	private final IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
		@Override
		public void onResult(Bundle result) {
			results.add(result);
		}

		@Override
		public void onRequestContinued() {
		}

		@Override
		public void onError(int code, String message) {
			Bundle error = new Bundle();
			error.putString(AccountManager.KEY_ERROR_MESSAGE, message);
			results.add(error);
		}
	};

	@Test
	public void addingTheAccountFromTheSettingsLogsInAndAnswersTheSystem() throws Exception {
		LocalServers.useAndroidHostnameVerifier();
		LocalServers.account("rina", "rahasia1");
		Application app = RuntimeEnvironment.getApplication();
		String type = app.getString(R.string.account_type);
		Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
		// Resolving the intent within the app's package checks that the manifest declares a
		// service for this action, not just that the class exists.
		String service = app.getPackageManager().resolveService(bind, 0).serviceInfo.name;
		assertEquals(AccountAuthenticatorService.class.getName(), service);
		IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
				Robolectric.buildService(AccountAuthenticatorService.class, bind).create().get().onBind(bind));

		shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER); // held by the system, the caller
		authenticator.addAccount(response, type, null, null, new Bundle());
		// The first answer must carry KEY_INTENT. If nothing arrives within a second, poll returns
		// null and the test fails with a NullPointerException.
		Intent loginIntent = results.poll(1, TimeUnit.SECONDS).getParcelable(AccountManager.KEY_INTENT);
		assertEquals(ActivityLogin.class.getName(), loginIntent.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(ActivityLogin.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText("rina");
		((EditText) login.findViewById(R.id.login_password)).setText("rahasia1");
		login.findViewById(R.id.login_submit).performClick();
		Bundle result = null;
		// Up to 300 rounds of running main-looper tasks and waiting 100 ms, about 30 seconds in
		// all, give the login time to finish and answer through the response.
		for (int i = 0; i < 300 && result == null; i++) {
			ShadowLooper.idleMainLooper();
			result = results.poll(100, TimeUnit.MILLISECONDS);
		}

		assertNotNull(result);
		assertEquals("rina", result.getString(AccountManager.KEY_ACCOUNT_NAME));
		assertEquals(type, result.getString(AccountManager.KEY_ACCOUNT_TYPE));
		// Exactly one stored account of the app's type shows that the login added it once.
		assertEquals(1, AccountManager.get(app).getAccountsByType(type).length);
		// rina has no vCard, so no gender: the profile form comes next.
		ShadowLooper.idleMainLooper();
		assertEquals(ActivityMyProfile.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
