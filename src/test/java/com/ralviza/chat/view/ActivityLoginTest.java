/*
 * Checks that a successful ActivityLogin stores the user's own vCard as the profile, the roster
 * entries as friends and the device account, and then opens MainActivity. It also checks that a
 * vCard request left unanswered does not stop this. Each test first prepares the server side
 * through a separate peer connection as the same user and disconnects it. It then logs in with
 * logIn(), which types the credentials and waits until the screen finishes. After each test the
 * shared connection from XmppConnectionManager is disconnected.
 */
package com.ralviza.chat.view;

import static com.ralviza.chat.view.ActivityDaftarTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;

import com.ralviza.chat.LocalServers;
import com.ralviza.chat.R;
import com.ralviza.chat.core.ConnectionCallback;
import com.ralviza.chat.core.XmppConnectionManager;
import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.db.UserPrefs;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.mapper.AccountUtils;
import com.ralviza.chat.mapper.Codec;

import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void disconnect() {
		XmppConnectionManager.getInstance().getConnection().disconnect();
	}

	@Test
	public void goodCredentialsStoreProfileFriendsAndAccountThenOpenTheMainScreen() throws Exception {
		LocalServers.useAndroidHostnameVerifier();
		XMPPTCPConnection budi = LocalServers.peer("budi", "rahasia1");
		VCard card = new VCard();
		card.setFirstName("Budi");
		card.setField("GENDER", "Laki-laki");
		VCardManager.getInstanceFor(budi).saveVCard(card);
		// The roster entry created by the peer is what the app must later store as the friend
		// named Teman.
		Roster.getInstanceFor(budi).createEntry("teman@messenger.example", "Teman", null);
		// The peer disconnects before the app logs in as the same user.
		budi.disconnect();

		ActivityLogin login = logIn("budi", "rahasia1");

		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		Friend profile = UserPrefs.loadProfileFriend(app);
		assertEquals("Budi", profile.getName());
		assertEquals("Laki-laki", profile.getGender());
		assertEquals("Teman", new DatabaseHelper(app).friendDao.queryForId("teman@messenger.example").getName());
		Account account = AccountUtils.getAccountByName(app, "budi");
		assertNotNull(account);
		// The account password is stored encoded, and decoding it must give back the typed
		// password.
		assertEquals("rahasia1", Codec.decode(AccountManager.get(app).getPassword(account)));
	}

	@Test
	public void aVCardNotAnsweredInTimeStillStoresFriendsAndOpensTheMainScreen() throws Exception {
		LocalServers.useAndroidHostnameVerifier();
		XMPPTCPConnection rina = LocalServers.peer("rina", "rahasia1");
		Roster.getInstanceFor(rina).createEntry("teman@messenger.example", "Teman", null);
		rina.disconnect();
		// the login is answered, the own vCard's request after it is not
		ConnectionCallback noTime = new ConnectionCallback() {
			public void onConnected(XMPPTCPConnection connection) {
				// The timeout is set to 0 and LocalServers leaves vCard requests unanswered, so
				// the user's own vCard cannot arrive in time.
				connection.setPacketReplyTimeout(0);
				LocalServers.leaveUnanswered(connection, VCard.class);
			}

			public void onError(String message) {
			}
		};
		XmppConnectionManager.getInstance().addListener(noTime);
		ActivityLogin login = logIn("rina", "rahasia1");
		// The listener is removed right after the login, so later connections in this process are
		// not affected by it.
		XmppConnectionManager.getInstance().removeListener(noTime);

		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Teman", new DatabaseHelper(app).friendDao.queryForId("teman@messenger.example").getName());
	}

	/** Logs in on a new login screen and waits until the screen finishes. */
	private static ActivityLogin logIn(String user, String password) throws InterruptedException {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		type(login, R.id.login_username, user);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_submit).performClick();
		waitUntilFinishing(login);
		return login;
	}

	/** Idles the main looper until the activity finishes (up to 30 s: the login sleeps 3 s). */
	static void waitUntilFinishing(Activity activity) throws InterruptedException {
		// Runs up to 300 rounds of 100 ms, idling the main looper each round. The assertion fails
		// if the screen is still open after about 30 s.
		for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		assertTrue(activity.isFinishing());
	}
}
