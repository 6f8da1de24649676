/*
 * Checks ActivityLogin's refusals in order: an empty username, an empty password, a wrong
 * password, and a correct login for an account the device already holds. The device account is
 * added through AccountManager before the screen opens. Its stored password is read back at the
 * end, to show that the refused login left it untouched.
 */
package com.ralviza.chat.view;

import static com.ralviza.chat.view.ActivityDaftarTest.clickForToast;
import static com.ralviza.chat.view.ActivityDaftarTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.view.View;

import com.ralviza.chat.LocalServers;
import com.ralviza.chat.R;
import com.ralviza.chat.core.XmppConnectionManager;
import com.ralviza.chat.mapper.Codec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
// Its own class, so its own process: the one connection of a process logs in again as the user of
// its last login.
public class ActivityLoginRefusalsTest {

	/**
	 * Disconnects the process-wide connection so the login does not outlast the test.
	 */
	@After
	public void disconnect() {
		XmppConnectionManager.getInstance().getConnection().disconnect();
	}

	@Test
	public void emptyFieldsAWrongPasswordAndAnAccountAlreadyOnTheDeviceAreRefused() throws Exception {
		LocalServers.useAndroidHostnameVerifier();
		LocalServers.account("sari", "rahasia1");
		Application app = RuntimeEnvironment.getApplication();
		Account existing = new Account("sari", app.getString(R.string.account_type));
		// The password is stored through Codec.encode, the same form the last assertion reads back
		// with Codec.decode.
		AccountManager.get(app).addAccountExplicitly(existing, Codec.encode("lama"), null);
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		assertEquals("Username harus diisi", clickForToast(login, R.id.login_submit));
		type(login, R.id.login_username, "sari");
		assertEquals("Password harus diisi", clickForToast(login, R.id.login_submit));
		type(login, R.id.login_password, "salah");

		// The server's refusal appears in the toast, the progress view is hidden again and the
		// screen stays open.
		assertTrue(clickForToast(login, R.id.login_submit).contains("not-authorized"));
		assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
		assertFalse(login.isFinishing());

		type(login, R.id.login_password, "rahasia1");
		// With the right password the server accepts the login, but the screen then finishes with
		// a toast instead of starting another screen.
		login.findViewById(R.id.login_submit).performClick();
		ActivityLoginTest.waitUntilFinishing(login);
		assertEquals("already exits", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("lama", Codec.decode(AccountManager.get(app).getPassword(existing)));
	}
}
