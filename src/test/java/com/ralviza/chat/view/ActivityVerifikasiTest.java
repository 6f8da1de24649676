/*
 * Exercises the account verification screen against the local servers. A user from
 * ActivityDaftarTest.signUp asks for a resend and types the second mailed code. A plain Smack
 * client then logs in to the chat server, proving the account became usable. A second test walks
 * the toasts for an empty username, an empty code and a wrong code. The verify helper lets other
 * tests verify a freshly signed-up user with the first mailed code.
 */
package com.ralviza.chat.view;

import static com.ralviza.chat.view.ActivityDaftarTest.clickForToast;
import static com.ralviza.chat.view.ActivityDaftarTest.mailed;
import static com.ralviza.chat.view.ActivityDaftarTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ralviza.chat.LocalServers;
import com.ralviza.chat.R;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import javax.net.ssl.HttpsURLConnection;

@RunWith(RobolectricTestRunner.class)
public class ActivityVerifikasiTest {

	@Before
	public void useLocalServers() {
		// Runs before every test, so it is in place before signUp and the screen reach the local
		// servers.
		LocalServers.useAndroidHostnameVerifier();
	}

	@Test
	public void theMailedCodeVerifiesTheAccountWhichThenLogsInToTheChatServer() throws Exception {
		String user = ActivityDaftarTest.signUp();
		ActivityVerifikasi verifikasi = Robolectric.buildActivity(ActivityVerifikasi.class).setup().get();
		type(verifikasi, R.id.verification_username, user);
		assertEquals("Kode verifikasi telah dikirim ulang ke " + user + "@example.org",
				clickForToast(verifikasi, R.id.verification_resend));
		// After the resend the list holds two codes: the sign-up mail and the resend. Index 1 is
		// taken as the resent one, which shows that the resent code is accepted.
		List<String> codes = mailed(user);
		assertEquals(2, codes.size());
		type(verifikasi, R.id.verification_code, codes.get(1));

		assertEquals("Verifikasi berhasil, silakan login", clickForToast(verifikasi, R.id.verification_submit));

		assertTrue(verifikasi.isFinishing());
		assertEquals(ActivityLogin.class.getName(), shadowOf(verifikasi).getNextStartedActivity().getComponent().getClassName());
		// The client requires TLS, uses the platform's default hostname verifier and logs in with
		// the same password the sign-up used. Authentication here shows that the verification took
		// effect on the chat server.
		XMPPTCPConnection client = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setServiceName("messenger.example").setHost("messenger.example").setPort(5222)
				.setSecurityMode(ConnectionConfiguration.SecurityMode.required)
				.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
				.setUsernameAndPassword(user, "rahasia1").build());
		client.connect();
		client.login();
		assertTrue(client.isAuthenticated());
		client.disconnect();
	}

	@Test
	public void emptyFieldsAndAWrongCodeAreToastedOnTheScreen() throws Exception {
		String user = ActivityDaftarTest.signUp();
		ActivityVerifikasi verifikasi = Robolectric.buildActivity(ActivityVerifikasi.class).setup().get();
		assertEquals("NIM harus diisi", clickForToast(verifikasi, R.id.verification_submit));
		type(verifikasi, R.id.verification_username, user);
		assertEquals("Kode verifikasi harus diisi", clickForToast(verifikasi, R.id.verification_submit));
		// Any text will do as the wrong code; the screen must neither finish nor start another
		// activity.
		type(verifikasi, R.id.verification_code, "salah");

		assertEquals("Kode verifikasi salah", clickForToast(verifikasi, R.id.verification_submit));

		assertFalse(verifikasi.isFinishing());
		assertNull(shadowOf(verifikasi).getNextStartedActivity());
	}

	/** Verifies a user signed up with ActivityDaftarTest.signUp on the verification screen. */
	static void verify(String user) throws Exception {
		ActivityVerifikasi verifikasi = Robolectric.buildActivity(ActivityVerifikasi.class).setup().get();
		type(verifikasi, R.id.verification_username, user);
		// With no resend asked, index 0 is the only mailed code, the one from sign-up; the
		// returned toast text is ignored.
		type(verifikasi, R.id.verification_code, mailed(user).get(0));
		clickForToast(verifikasi, R.id.verification_submit);
	}
}
