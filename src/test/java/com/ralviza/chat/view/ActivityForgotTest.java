/*
 * Checks that the forgot-password screen refuses an empty email, and that for a known user it
 * shows the backend's answer naming that user's email address.
 */
package com.ralviza.chat.view;

import static com.ralviza.chat.view.ActivityDaftarTest.clickForToast;
import static com.ralviza.chat.view.ActivityDaftarTest.type;
import static org.junit.Assert.assertEquals;

import com.ralviza.chat.LocalServers;
import com.ralviza.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityForgotTest {

	@Test
	public void aKnownEmailGetsTheBackendsAnswer() throws Exception {
		LocalServers.useAndroidHostnameVerifier();
		// The user is signed up and then verified before the screen opens, so the email submitted
		// belongs to a known account.
		String user = ActivityDaftarTest.signUp();
		ActivityVerifikasiTest.verify(user);
		ActivityForgot forgot = Robolectric.buildActivity(ActivityForgot.class).setup().get();
		assertEquals("Email harus diisi", clickForToast(forgot, R.id.forgot_submit));
		type(forgot, R.id.forgot_email, user + "@example.org");

		assertEquals("Password baru telah dikirim ke " + user + "@example.org", clickForToast(forgot, R.id.forgot_submit));
	}
}
