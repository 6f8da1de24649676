/*
 * Drives the add-friend screen end to end against a local Prosody server, with a second XMPP
 * connection standing in as the peer. The peer listens for subscribe presences, and the app user
 * signs in and opens the screen from the main menu. Cancel is checked first, then adding while
 * ChatService is down, and finally a scanned QR code feeding the username before the request is
 * sent. The static helpers signIn, startChatService and fresh set up accounts and the service, and
 * scanAs and qrPicture play the camera and scanner side of a scan.
 */
package com.ralviza.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralviza.chat.AppStartTest;
import com.ralviza.chat.LocalServers;
import com.ralviza.chat.R;
import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.mapper.Codec;
import com.ralviza.chat.system.ChatService;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ActivityAddFriendTest {

	@Test
	public void aScannedUsernameReachesThePeerAsAFriendRequest() throws Exception {
		fresh("teman9", "rahasia1");
		XMPPTCPConnection peer = LocalServers.peer("teman9", "rahasia1");
		// The listener runs on Smack's async threads, so the blocking queue hands the request over
		// to the test thread, which waits on it.
		final LinkedBlockingQueue<Presence> requests = new LinkedBlockingQueue<Presence>();
		peer.addAsyncStanzaListener(new StanzaListener() {
			@Override
			public void processPacket(Stanza stanza) {
				// The cast cannot fail because the filter below admits only Presence stanzas, and
				// every other presence type is ignored.
				if (((Presence) stanza).getType() == Presence.Type.subscribe) {
					requests.add((Presence) stanza);
				}
			}
		}, new StanzaTypeFilter(Presence.class));
		// The app's own account is recreated only after the peer's listener is in place, so no
		// earlier roster survives.
		fresh("tambah9", "rahasia1");
		ActivityAddFriend screen = openFromMain(signIn("tambah9", "rahasia1"));

		screen.findViewById(R.id.btn_cancel).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// The account already exists from signIn, so a plain MainActivity is enough here.
		screen = openFromMain(Robolectric.buildActivity(MainActivity.class).setup().get());
		((EditText) screen.findViewById(R.id.edt_username)).setText("teman9");
		screen.findViewById(R.id.btn_add).performClick();
		// ChatService has not been started yet, so adding only gives this toast; the field is
		// cleared afterwards so that only the scan can fill it.
		assertEquals("Tidak terhubung ke server, coba lagi nanti", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.edt_username)).setText("");

		startChatService();

		screen.findViewById(R.id.btn_scan).performClick();
		scanAs(screen, "teman9");
		assertEquals("teman9", ((EditText) screen.findViewById(R.id.edt_username)).getText().toString());

		screen.findViewById(R.id.btn_add).performClick();
		ShadowLooper.idleMainLooper();

		// If nothing arrives within 20 seconds, poll returns null and the next line fails with a
		// NullPointerException.
		Presence request = requests.poll(20, TimeUnit.SECONDS);
		assertEquals("tambah9@messenger.example", request.getFrom().split("/")[0]);
		Friend pending = new DatabaseHelper(RuntimeEnvironment.getApplication()).friendDao.queryForId("teman9@messenger.example");
		// Right after the request the peer is stored with type "to", even though no answer has
		// been received.
		assertEquals("to", pending.getType());
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		peer.disconnect();
	}

	/** The user's Android account added; the app started from its launcher to its main screen. */
	static MainActivity signIn(String username, String password) throws Exception {
		LocalServers.useAndroidHostnameVerifier();
		Application app = RuntimeEnvironment.getApplication();
		// The password is stored through Codec.encode, so whatever reads it back has to decode it
		// with the same codec.
		AccountManager.get(app).addAccountExplicitly(new Account(username, app.getString(R.string.account_type)),
				Codec.encode(password), null);
		return (MainActivity) AppStartTest.launch();
	}

	/** ChatService started as Android starts it, connected as the signed-in user. */
	static void startChatService() throws InterruptedException {
		// The listener is created before the service starts so that event 131 cannot come and go
		// before next() waits for it.
		LocalServers.Events connected = new LocalServers.Events(131);
		// Start id 1 with flags 0 imitates the first start Android gives a service.
		Robolectric.buildService(ChatService.class, new Intent()).create().startCommand(0, 1);
		connected.next();
		connected.stop();
	}

	/** A new Prosody account: the one an earlier run left is deleted with its roster and vCard. */
	static void fresh(String username, String password) throws Exception {
		// Deleting the user also clears its roster and vCard; errors go into the same stream as
		// normal output.
		Process process = new ProcessBuilder("prosodyctl", "--config", new File("servers/prosody.cfg.lua").getAbsolutePath(), "deluser",
				username + "@messenger.example").redirectErrorStream(true).start();
		// The output is drained before waitFor so that a full pipe cannot stall prosodyctl. The
		// exit status is never checked, so deleting a user who does not exist does not stop the
		// test.
		process.getInputStream().readAllBytes();
		process.waitFor();
		LocalServers.account(username, password);
	}

	private static ActivityAddFriend openFromMain(MainActivity main) {
		// Robolectric records the activity started by the menu item but does not launch it, so
		// that intent is built by hand into the screen.
		shadowOf(main).clickMenuItem(R.id.action_add_friend);
		Intent next = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ActivityAddFriend.class, next).setup().get();
	}

	/**
	 * Android's part of a scan: the app's scanner answers the scan request, the system camera
	 * takes a picture of a QR code holding the text, and the scanner's result goes back.
	 */
	private static void scanAs(Activity requester, String text) throws Exception {
		Intent scan = shadowOf(requester).getNextStartedActivityForResult().intent;
		// Robolectric does not resolve implicit intents, so the scan request is pointed at
		// ActivityScan explicitly.
		Intent resolved = new Intent(scan).setClass(requester, ActivityScan.class);
		ActivityScan scanner = Robolectric.buildActivity(ActivityScan.class, resolved).setup().get();
		Intent capture = shadowOf(scanner).getNextStartedActivityForResult().intent;
		// EXTRA_OUTPUT is where the camera would write its photo, so the QR picture is written to
		// that same URI.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		OutputStream picture = scanner.getContentResolver().openOutputStream(output);
		ImageIO.write(qrPicture(text), "jpg", picture);
		picture.close();
		// The result data is null because the picture already sits in the output file.
		shadowOf(scanner).receiveResult(capture, Activity.RESULT_OK, null);
		// The original scan intent is passed back so that its request code matches what the
		// requester asked for.
		shadowOf(requester).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	/** A photo of a QR code: black modules on white, with a margin. */
	private static BufferedImage qrPicture(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 600, 600);
		// The image is plain RGB with no alpha, which the JPEG writer accepts.
		BufferedImage image = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 600; x++) {
			for (int y = 0; y < 600; y++) {
				// Set modules become black and unset ones white, including the quiet margin that
				// QRCodeWriter leaves around the code.
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		return image;
	}
}
