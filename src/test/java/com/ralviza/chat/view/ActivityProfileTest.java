/*
 * Checks that the friend profile screen shows what the friend published in the vCard and the
 * presence the friend last sent, and that its photo zoom and favorite toggle work. A peer
 * connection as sahabat9 publishes the vCard, and a Friend row holding only username and type is
 * stored locally. The app then signs in as lihat9 and starts the chat service. Events read from
 * LocalServers.Events show when the vCard was read and when the away presence was stored.
 * befriend() and photo() are shared with ActivityMyProfileTest.
 */
package com.ralviza.chat.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviza.chat.LocalServers;
import com.ralviza.chat.R;
import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.db.PresenceStatus;
import com.ralviza.chat.entity.Friend;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ActivityProfileTest {

	@Test
	public void showsTheFriendAsThePeerPublishedItAndKeepsTheFavorite() throws Exception {
		ActivityAddFriendTest.fresh("sahabat9", "rahasia1");
		ActivityAddFriendTest.fresh("lihat9", "rahasia1");
		XMPPTCPConnection peer = LocalServers.peer("sahabat9", "rahasia1");
		befriend(LocalServers.peer("lihat9", "rahasia1"), peer);
		byte[] photo = photo();
		VCard card = new VCard();
		card.setFirstName("Sahabat Karib");
		card.setField("STATUS", "Sedang ujian");
		card.setAvatar(photo);
		// the details as the my-profile form publishes them
		card.setEmailHome("sahabat9@kampus.example");
		card.setField("BDAY", "1999-05-17");
		card.setField("GENDER", "FEMALE");
		card.setField("FAKULTY", "Psikologi");
		card.setField("DEPARTMENT", "Psikologi Klinis");
		VCardManager.getInstanceFor(peer).saveVCard(card);
		// The accepted friend as stored
		DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
		Friend stored = new Friend();
		stored.setUsername("sahabat9@messenger.example");
		stored.setType("both");
		database.friendDao.create(stored);

		LocalServers.Events events = new LocalServers.Events(126, 127);
		ActivityAddFriendTest.signIn("lihat9", "rahasia1");
		ActivityAddFriendTest.startChatService();
		// Reads events until the one numbered 126 arrives.
		while ((Integer) events.next()[0] != 126) {
			// the friend's vCard is read on their presence
		}
		Presence away = new Presence(Presence.Type.available);
		away.setMode(Presence.Mode.away);
		peer.sendStanza(away);
		// Each event's second element is the stored Friend. The loop ends once that Friend's
		// presence is away.
		while (((Friend) events.next()[1]).getPresence() != PresenceStatus.away) {
			// until the away presence is stored
		}

		Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityProfile.class).putExtra("id", "sahabat9@messenger.example");
		ActivityProfile screen = Robolectric.buildActivity(ActivityProfile.class, open).setup().get();

		assertEquals("Sahabat Karib", ((TextView) screen.findViewById(R.id.txt_profile_name)).getText().toString());
		assertEquals("Sedang ujian", ((TextView) screen.findViewById(R.id.txt_profile_status)).getText().toString());
		assertEquals(R.drawable.ic_chat_away, shadowOf(((ImageView) screen.findViewById(R.id.img_profile_presence)).getDrawable()).getCreatedFromResId());
		// The first row is the username without its domain, followed by the vCard's email,
		// birthday, gender, faculty and department, in that order.
		assertEquals(Arrays.asList("sahabat9", "sahabat9@kampus.example", "1999-05-17", "FEMALE", "Psikologi", "Psikologi Klinis"),
				rows((ListView) screen.findViewById(R.id.lv_profile)));

		screen.findViewById(R.id.img_profile_photo).performClick();
		Intent zoom = shadowOf(screen).getNextStartedActivity();
		assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
		// The zoom screen receives a file path under img_uri, and the bytes of that file must
		// equal the published avatar.
		assertArrayEquals(photo, Files.readAllBytes(Paths.get(zoom.getStringExtra("img_uri"))));

		screen.findViewById(R.id.btn_profile_favorite).performClick();
		// The favorite flag is written to the database, and the button switches to the favorite
		// drawable.
		assertTrue(database.friendDao.queryForId("sahabat9@messenger.example").isFavorite());
		assertEquals(R.drawable.ic_action_favorite, shadowOf(((ImageView) screen.findViewById(R.id.btn_profile_favorite)).getDrawable()).getCreatedFromResId());

		screen.findViewById(R.id.btn_profile_close).performClick();
		assertTrue(screen.isFinishing());
		peer.disconnect();
	}

	/** Makes the two users friends both ways, as accepted requests leave them; the first logs out. */
	static void befriend(XMPPTCPConnection user, XMPPTCPConnection peer) throws Exception {
		// accept_all on both sides approves each subscription request automatically, so the two
		// entries become mutual without any request being answered by hand.
		Roster.getInstanceFor(user).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
		Roster.getInstanceFor(peer).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
		// Entries use the bare address, which is the part of getUser() before the slash.
		Roster.getInstanceFor(user).createEntry(peer.getUser().split("/")[0], "", null);
		Roster.getInstanceFor(peer).createEntry(user.getUser().split("/")[0], "", null);
		// Polls up to 200 times, 100 ms apart, until the user's entry for the peer has type both.
		for (int i = 0; i < 200; i++) {
			RosterEntry entry = Roster.getInstanceFor(user).getEntry(peer.getUser().split("/")[0]);
			if (entry != null && entry.getType() == RosterPacket.ItemType.both) {
				break;
			}
			Thread.sleep(100);
		}
		// The user's connection is disconnected so the app can later log in as that user, while
		// the peer stays connected for the caller.
		user.disconnect();
	}

	/** A small picture, as a phone's camera would leave it. */
	static byte[] photo() throws Exception {
		// A 40 × 40 RGB image with one pixel set, returned as JPEG bytes. ActivityMyProfileTest
		// expects this 40-pixel width in the drawer header.
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		image.setRGB(10, 10, 0x3366CC);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** The texts of the profile rows, as the list shows them. */
	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row for each index. Rows
			// without a txt_title view are left out of the list.
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.txt_title);
			if (title != null) {
				texts.add(title.getText().toString());
			}
		}
		return texts;
	}
}
