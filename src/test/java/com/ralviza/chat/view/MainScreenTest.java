/*
 * Drives MainActivity under Robolectric through the drawer, the options menu and the row popup
 * menus, checking the lists, toasts, dialogs and started activities a user would see. Local state
 * is written straight into the app's database through the DatabaseHelper DAOs, and into its shared
 * preferences, before launch. Tests that need the server call connectAs, which starts ChatService
 * and waits for the app's own presence to come back, while connections from peer() act as the
 * other users. freshProcess clears the singletons before each test and stop closes the service and
 * every connection afterwards. Asynchronous results are polled with waitFor, which idles the main
 * looper between checks.
 */
package com.ralviza.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviza.chat.AppStartTest;
import com.ralviza.chat.LocalServers;
import com.ralviza.chat.R;
import com.ralviza.chat.android.NotificationCenter;
import com.ralviza.chat.core.XmppConnectionManager;
import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.db.NotificationPrefs;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.entity.RecentUpdate;
import com.ralviza.chat.mapper.Codec;
import com.ralviza.chat.mapper.RecentUpdateFactory;
import com.ralviza.chat.system.ChatService;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PresenceTypeFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.xevent.MessageEventManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The main screen's jobs, from MainActivity as the app starts it. Those that need the connection
 * start ChatService as Android does, for a Prosody account of the user, with peers as other users.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Starts with "@" so that user + DOMAIN is a full JID; every username stored in Friend rows,
	 * compared in "id" extras and sent to in stanzas uses this form.
	 */
	private static final String DOMAIN = "@messenger.example";
	// users new to Prosody in each run: rosters are kept between runs
	private static final String RUN = Long.toString(System.currentTimeMillis() % 1679616, 36);
	/**
	 * Robolectric's application for the test; the launched activity and db share it, so the rows
	 * the test writes are the ones the screens read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final DatabaseHelper db = new DatabaseHelper(app);
	/**
	 * Every connection opened by peer() is recorded here so that stop() disconnects it even when
	 * an assertion fails midway.
	 */
	private final List<XMPPTCPConnection> peers = new ArrayList<XMPPTCPConnection>();
	/**
	 * Stays null unless connectAs ran, which is why stop() checks it before destroying.
	 */
	private ServiceController<ChatService> service;

	/**
	 * The static field named instance of each class is set to null through reflection, so objects
	 * that held the previous test's connection or observers are dropped.
	 */
	@Before
	public void freshProcess() throws Exception {
		// each test as a new process of the app: its singletons start anew
		reset(XmppConnectionManager.class);
		reset(NotificationCenter.class);
		LocalServers.useAndroidHostnameVerifier();
	}

	/**
	 * JUnit runs this after every test, including failed ones. The service is destroyed first,
	 * then the app's connection, then each peer, so that nothing stays connected into the next
	 * test.
	 */
	@After
	public void stop() {
		if (service != null) {
			service.destroy();
		}
		// Runs in the offline tests too, where ChatService was never started and the manager's
		// connection never connected.
		XmppConnectionManager.getInstance().getConnection().disconnect();
		for (XMPPTCPConnection peer : peers) {
			peer.disconnect();
		}
	}

	/**
	 * The seed ties to the expected counts: one "both" friend gives "1 teman", one "from" friend
	 * gives "1 undangan masuk", the single stored message gives "1 obrolan" and the single update
	 * gives "1 kabar baru".
	 */
	@Test
	public void drawerListsTheEntriesWithTheirCountsAndOpensEachOne() throws Exception {
		Friend ani = friend("ani", "Ani", "both");
		friend("budi", "Budi", "from");
		message(ani, "halo", new Date(1000));
		db.recentUpdateDao.create(RecentUpdateFactory.createContactUpdate(ani));
		app.getSharedPreferences("login_pref", 0).edit().putString("f_name", "Mahasiswa Satu")
				.putString("f_status", "Lagi kuliah").putString("presence", "away").commit();
		MainActivity main = launch();

		ListView drawer = main.findViewById(R.id.drawer_menu);
		// Entry 4 is the empty string because drawerRow returns "" for a row without txt_title.
		// The last two rows have a title and no subtitle, hence the trailing "|".
		String[] rows = {"Obrolan|1 obrolan", "Kabar terbaru|1 kabar baru", "Kontak|1 teman", "Undangan|1 undangan masuk",
				"", "Pengaturan|", "Tentang|"};
		assertEquals(7, drawer.getAdapter().getCount());
		for (int i = 0; i < 7; i++) {
			assertEquals(rows[i], drawerRow(main, i));
		}
		View head = main.findViewById(R.id.rl_menu_head);
		assertEquals("Mahasiswa Satu", text(head, R.id.txt_name));
		// The header joins the stored presence and the status text with " - ".
		assertEquals("away - Lagi kuliah", text(head, R.id.txt_status));

		DrawerLayout layout = main.findViewById(R.id.drawer);
		Class<?>[] fragments = {ChatListFragment.class, TimelineFragment.class, FriendListFragment.class,
				MainTabFragment.class, null, SettingsFragment.class, SlidingTabFragment.class};
		for (int i = 0; i < 7; i++) {
			if (fragments[i] == null) {
				continue;
			}
			openDrawer(main);
			assertTrue(layout.isDrawerOpen(GravityCompat.START));
			drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, 0);
			// Runs the close animation until the drawer reports closed, so that the isDrawerOpen
			// check below sees the final state.
			settle(main, false);
			assertEquals(fragments[i], content(main).getClass());
			// The split pattern is escaped because a bare "|" is alternation in a regex. For
			// example, "Kontak|1 teman" gives "Kontak", which must equal the toolbar subtitle.
			assertEquals(drawerRow(main, i).split("\\|")[0],
					((Toolbar) main.findViewById(R.id.toolbar)).getSubtitle());
			assertFalse(layout.isDrawerOpen(GravityCompat.START));
		}

		// Back with the drawer open must only close the drawer; isFinishing shows the activity did
		// not end.
		openDrawer(main);
		main.onBackPressed();
		settle(main, false);
		assertFalse(layout.isDrawerOpen(GravityCompat.START));
		assertFalse(main.isFinishing());

		main.findViewById(R.id.rl_menu_head).performClick();
		assertEquals(ActivityMyProfile.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The clear-timeline count and toast are checked with no idle() between, so the delete and the
	 * toast happen within the menu click itself.
	 */
	@Test
	public void optionsMenuStartsAChatAddsAFriendAndClearsTheTimeline() throws Exception {
		db.recentUpdateDao.create(RecentUpdateFactory.createContactUpdate(friend("ani", "Ani", "both")));
		MainActivity main = launch();

		shadowOf(main).clickMenuItem(R.id.action_new_chat);
		idle();
		assertEquals(FriendListFragment.class, content(main).getClass());
		// The one seeded "both" friend appears as the only contact row of the friend list that the
		// new-chat action opens.
		assertEquals("Ani", text(content(main).getView(), R.id.txt_nama));

		shadowOf(main).clickMenuItem(R.id.action_clear_timeline);
		assertEquals(0, db.recentUpdateDao.countOf());
		assertEquals(app.getString(R.string.success_clear_recent), ShadowToast.getTextOfLatestToast());

		shadowOf(main).clickMenuItem(R.id.action_add_friend);
		assertEquals(ActivityAddFriend.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void timelineShowsUpdatesNewestFirstMarksThemReadAndOpensTheChat() throws Exception {
		// The timeline is opened before any update exists, so it first shows the hint. The updates
		// written afterwards only reach the screen through the posted notification.
		MainActivity main = launch();
		open(main, 1);
		assertEquals(View.VISIBLE, content(main).getView().findViewById(R.id.txt_hint).getVisibility());

		Friend ani = friend("ani", "Ani", "both");
		Friend budi = friend("budi", "Budi", "both");
		db.recentUpdateDao.create(RecentUpdateFactory.createContactUpdate(ani));
		db.recentUpdateDao.create(RecentUpdateFactory.createStatusUpdate(budi, "", "Sedang ujian"));
		// as when Budi's new status is stored: the open timeline reloads and shows its list
		NotificationCenter.getInstance().postNotification(125, budi);
		idle();

		ListView list = content(main).getView().findViewById(R.id.lv_main);
		assertEquals(View.VISIBLE, list.getVisibility());
		// getView(position, null, list) builds a fresh row from the adapter, so the check does not
		// depend on which rows are laid out. Position 0 holds the update stored second, which
		// shows that the newest comes first.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Budi", text(first, R.id.txt_name));
		assertEquals("Sedang ujian", text(first, R.id.txt_status));
		assertEquals("Ani", text(list.getAdapter().getView(1, null, list), R.id.txt_name));
		// Showing the timeline marks every stored update as read, including the one that is not on
		// screen.
		for (RecentUpdate update : db.recentUpdateDao.queryForAll()) {
			assertTrue(update.isRead());
		}

		// assertStarted also checks the intent's "id" extra, which must be the friend's full JID.
		list.performItemClick(first, 0, 0);
		assertStarted(main, ActivityChat.class, "budi" + DOMAIN);
	}

	@Test
	public void settingsAreShownStoredAndReadByNotificationPrefs() throws Exception {
		MainActivity main = launch();
		open(main, 5);
		ListView list = content(main).getView().findViewById(android.R.id.list);
		assertEquals("Getar", title(list, 1));
		assertEquals("Nada notifikasi", title(list, 2));
		// Vibration defaults to on, and one click on its row turns it off in the stored
		// preferences.
		assertTrue(NotificationPrefs.isVibrateEnabled(main));

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		assertFalse(NotificationPrefs.isVibrateEnabled(main));

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		// Pops the picker intent the fragment started. receiveResult then returns RESULT_OK with a
		// picked URI, as the system picker would, and NotificationPrefs must hand back that same
		// URI.
		org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(tone, NotificationPrefs.getRingtoneUri(main));
	}

	@Test
	public void aboutHasFourTabsWithTheirPages() throws Exception {
		MainActivity main = launch();
		open(main, 6);
		Fragment about = content(main);
		// Child 0 of the sliding_tabs view is the strip that holds one TextView per tab, so its
		// child count is the tab count.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) about.getView().findViewById(R.id.sliding_tabs)).getChildAt(0);
		String[] tabTitles = {"Campus Messenger", "Rock and roll", "Support", "License"};
		String[] pageTitles = {"Ummm", "Ralviza", "Dukungan", "Lisensi"};
		assertEquals(4, tabs.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(tabTitles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
			tabs.getChildAt(i).performClick();
			idle();
			// After each tab click and idle, the first TextView found in that tab's page is taken
			// as the page's heading.
			assertEquals(pageTitles[i], ((TextView) find(page(about, i), TextView.class, null)).getText().toString());
		}
	}

	@Test
	public void conversationsListSendersNewestFirstLiveAndOpenOrClearThem() throws Exception {
		Friend budi = friend("budi6", "Budi", "both");
		message(budi, "pagi", new Date(1000));
		// The conversation row for the seeded message exists before connecting. The content right
		// after launch is read as the conversations list, which starts with that one row.
		MainActivity main = connectAs(("obrolan" + RUN));
		XMPPTCPConnection ani = peer(("ani" + RUN));
		ListView list = content(main).getView().findViewById(R.id.lv_main);
		assertEquals(1, list.getAdapter().getCount());

		// A live message from a peer with no stored friend row adds a second row on top. It shows
		// the sender's local part, the preview and an unread badge of 1, while the seeded row
		// shows "-".
		ChatManager.getInstanceFor(ani).createChat(("obrolan" + RUN) + DOMAIN).sendMessage("halo");
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(("ani" + RUN) + "|halo|1", chatRow(list, 0));
		assertEquals("Budi|pagi|-", chatRow(list, 1));

		// The composing event replaces the preview until the cancelled event with the same id "m1"
		// restores it; both are waited for because they arrive on the connection's thread.
		MessageEventManager.getInstanceFor(ani).sendComposingNotification(("obrolan" + RUN) + DOMAIN, "m1");
		waitFor(() -> chatRow(list, 0).equals(("ani" + RUN) + "|sedang mengetik…|1"));
		MessageEventManager.getInstanceFor(ani).sendCancelledNotification(("obrolan" + RUN) + DOMAIN, "m1");
		waitFor(() -> chatRow(list, 0).equals(("ani" + RUN) + "|halo|1"));

		list.performItemClick(row(list, 0), 0, 0);
		assertStarted(main, ActivityChat.class, ("ani" + RUN) + DOMAIN);
		// Each assertStarted pops one started intent, so every pick is checked against the start
		// it caused and not an earlier one.
		longPressAndPick(list, 0, "Lihat profil");
		assertStarted(main, ActivityProfile.class, ("ani" + RUN) + DOMAIN);
		longPressAndPick(list, 0, "Kirim pesan");
		assertStarted(main, ActivityChat.class, ("ani" + RUN) + DOMAIN);

		// clearing bu_i6 (an underscore in the name) leaves Budi's messages
		message(friend("bu_i6", "Bu", "both"), "sore", new Date(500));
		// Trace: the live peer's row is removed, leaving the row with the message dated 1000 at 0
		// and the one dated 500 at 1. Removing 1 must keep the other friend's single message, and
		// removing the last row brings back the hint.
		longPressAndPick(list, 0, "Hapus");
		clickDialogButton("Ya");
		// Looked up again from the current content view after the delete instead of reusing list.
		ListView cleared = content(main).getView().findViewById(R.id.lv_main);
		assertEquals(2, cleared.getAdapter().getCount());
		assertEquals(0, db.chatMessageDao.queryForEq("from_id", ("ani" + RUN) + DOMAIN).size());
		longPressAndPick(cleared, 1, "Hapus");
		clickDialogButton("Ya");
		assertEquals(1, db.chatMessageDao.queryForEq("from_id", "budi6" + DOMAIN).size());
		longPressAndPick(cleared, 0, "Hapus");
		clickDialogButton("Ya");
		assertEquals(View.VISIBLE, content(main).getView().findViewById(R.id.txt_hint).getVisibility());

		// The floating button switches the content to the friend list, as the new-chat menu action
		// does.
		content(main).getView().findViewById(R.id.floating_chat).performClick();
		idle();
		assertEquals(FriendListFragment.class, content(main).getClass());
	}

	@Test
	public void contactsListFriendsSearchOpenAndRemoveOneFromTheRoster() throws Exception {
		friend("andi6", "Andi", "both");
		Friend budi = friend("budi6", "Budi", "both");
		budi.setStatus("Lagi kuliah");
		db.friendDao.update(budi);
		// A "from" friend is left out of the contact list, which is why the list below has three
		// rows, not four.
		friend("dewi6", "Dewi", "from");
		MainActivity main = connectAs(("kontak" + RUN));
		// Cici asks to be a friend; the app answers, so she is on the user's roster, then taken as accepted
		XMPPTCPConnection cici = peer(("cici" + RUN));
		PacketCollector told = cici.createPacketCollector(new AndFilter(FromMatchesFilter.createBare(("kontak" + RUN) + DOMAIN),
				new OrFilter(PresenceTypeFilter.UNSUBSCRIBE, PresenceTypeFilter.UNSUBSCRIBED)));
		subscribe(cici, ("kontak" + RUN));
		Roster roster = Roster.getInstanceFor(XmppConnectionManager.getInstance().getConnection());
		waitFor(() -> roster.getEntry(("cici" + RUN) + DOMAIN) != null);
		Friend cc = db.friendDao.queryForId(("cici" + RUN) + DOMAIN);
		cc.setName("Cici");
		cc.setType("both");
		db.friendDao.update(cc);
		message(cc, "hai", new Date());

		open(main, 2);
		ListView list = content(main).getView().findViewById(R.id.lv_main);
		// Row format: letter header | name | status or "-" | presence icon. Only the peer that is
		// online shows as available.
		assertEquals("A|Andi|-|offline", friendRow(list, 0));
		assertEquals("B|Budi|Lagi kuliah|offline", friendRow(list, 1));
		assertEquals("C|Cici|-|available", friendRow(list, 2));
		EditText search = content(main).getView().findViewById(R.id.edt_search);
		// "bu" matches one name. "zz" matches none, yet the list view stays visible, and clearing
		// the text restores all three rows.
		search.setText("bu");
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("B|Budi|Lagi kuliah|offline", friendRow(list, 0));
		search.setText("zz");
		idle();
		assertEquals(View.VISIBLE, list.getVisibility());
		search.setText("");
		idle();
		assertEquals(3, list.getAdapter().getCount());

		list.performItemClick(row(list, 1), 1, 0);
		assertStarted(main, ActivityChat.class, "budi6" + DOMAIN);
		longPressAndPick(list, 1, "Kirim pesan");
		assertStarted(main, ActivityChat.class, "budi6" + DOMAIN);
		longPressAndPick(list, 1, "Lihat profil");
		assertStarted(main, ActivityProfile.class, "budi6" + DOMAIN);

		// no answer in time: Cici stays, the user is told; removing her again, once the server has, completes it
		XmppConnectionManager.getInstance().getConnection().setPacketReplyTimeout(0);
		LocalServers.leaveUnanswered(XmppConnectionManager.getInstance().getConnection(), RosterPacket.class);
		longPressAndPick(list, 2, "Hapus");
		clickDialogButton("Ya");
		XmppConnectionManager.getInstance().getConnection().setPacketReplyTimeout(10000);
		assertEquals("Tidak terhubung ke server, coba lagi nanti", ShadowToast.getTextOfLatestToast());
		// The failed removal keeps the row. The later wait shows that the server dropped the
		// roster entry anyway, so the second removal only has to finish locally.
		assertEquals(3, list.getAdapter().getCount());
		waitFor(() -> roster.getEntry(("cici" + RUN) + DOMAIN) == null);
		longPressAndPick(list, 2, "Hapus");
		clickDialogButton("Ya");
		assertEquals(2, list.getAdapter().getCount());
		assertNull(roster.getEntry(("cici" + RUN) + DOMAIN));
		// A completed removal deletes the friend row and the messages from her, besides the roster
		// entry.
		assertNull(db.friendDao.queryForId(("cici" + RUN) + DOMAIN));
		assertEquals(0, db.chatMessageDao.queryForEq("from_id", ("cici" + RUN) + DOMAIN).size());
		assertNotNull(told.nextResult(20000));
		// Refiltering with empty text rebuilds the list from storage, and the removed contact must
		// not come back.
		search.setText("");
		idle();
		assertEquals(2, list.getAdapter().getCount());

		content(main).getView().findViewById(R.id.floating_friend).performClick();
		assertEquals(ActivityAddFriend.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Launched without connectAs, so no ChatService runs and the removal can only fail: the toast
	 * shows, and both the stored row and the list row stay.
	 */
	@Test
	public void offlineRemovingAContactOnlyTellsTheUser() throws Exception {
		friend("budi6", "Budi", "both");
		MainActivity main = launch();
		open(main, 2);
		ListView list = content(main).getView().findViewById(R.id.lv_main);

		longPressAndPick(list, 0, "Hapus");
		clickDialogButton("Ya");

		assertEquals("Tidak terhubung ke server, coba lagi nanti", ShadowToast.getTextOfLatestToast());
		assertNotNull(db.friendDao.queryForId("budi6" + DOMAIN));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void invitationsAcceptOrRejectRequestsAndCancelPendingOnes() throws Exception {
		MainActivity main = connectAs(("undangan" + RUN));
		// the user's first friend, accepted while Kontak is open, takes the hint's place until removed
		open(main, 2);
		View contacts = content(main).getView();
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.txt_hint).getVisibility());
		XMPPTCPConnection fani = peer(("fani" + RUN));
		// The floating button starts the add-friend screen, which addFriend then builds from that
		// started intent.
		contacts.findViewById(R.id.floating_friend).performClick();
		addFriend(main, ("fani" + RUN));
		// The peer's own subscribe answers the user's request, which makes it a friend while the
		// page is open.
		subscribe(fani, ("undangan" + RUN));
		ListView friendList = contacts.findViewById(R.id.lv_main);
		waitFor(() -> friendList.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, contacts.findViewById(R.id.txt_hint).getVisibility());
		assertEquals(("fani" + RUN), text(row(friendList, 0), R.id.txt_nama));
		longPressAndPick(friendList, 0, "Hapus");
		clickDialogButton("Ya");
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.txt_hint).getVisibility());

		open(main, 3);
		Fragment tabs = content(main);
		// Both tab pages can be read at once because a ViewPager keeps the page next to the
		// current one alive.
		View requests = page(tabs, 0);
		View pending = page(tabs, 1);
		assertEquals(View.VISIBLE, requests.findViewById(R.id.txt_hint).getVisibility());
		assertEquals(View.VISIBLE, pending.findViewById(R.id.txt_hint).getVisibility());
		ListView requestList = requests.findViewById(R.id.lv_main);
		XMPPTCPConnection citra = peer(("citra" + RUN));
		XMPPTCPConnection dodi = peer(("dodi" + RUN));
		// Set up before the requests so that the subscribe the app sends on accepting, and the
		// unsubscribe or unsubscribed it sends on rejecting, are not missed.
		PacketCollector toCitra = citra.createPacketCollector(PresenceTypeFilter.SUBSCRIBE);
		PacketCollector toDodi = dodi.createPacketCollector(new OrFilter(PresenceTypeFilter.UNSUBSCRIBE, PresenceTypeFilter.UNSUBSCRIBED));
		subscribe(citra, ("undangan" + RUN));
		waitFor(() -> requestList.getAdapter().getCount() == 1);
		subscribe(dodi, ("undangan" + RUN));
		waitFor(() -> requestList.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, requestList.getVisibility());
		assertEquals(("citra" + RUN), text(requestList.getAdapter().getView(0, null, requestList), R.id.txt_nama));
		assertEquals("Undangan|2 undangan masuk", drawerRow(main, 3));

		LocalServers.Events accepted = new LocalServers.Events(123);
		tapAndPick(requestList, 0, "Terima");
		assertEquals(123, accepted.next()[0]);
		// The sender's full JID carries a resource after "/"; split keeps the bare JID.
		assertEquals(("undangan" + RUN) + DOMAIN, toCitra.nextResult(20000).getFrom().split("/")[0]);
		assertEquals("both", db.friendDao.queryForId(("citra" + RUN) + DOMAIN).getType());
		assertEquals("C", db.recentUpdateDao.queryForAll().get(0).getType());
		// Accepting moves the request into the contacts count, and the request list shrinks to
		// one.
		assertEquals("Kontak|1 teman", drawerRow(main, 2));
		assertEquals(1, requestList.getAdapter().getCount());

		tapAndPick(requestList, 0, "Tolak");
		assertNotNull(toDodi.nextResult(20000));
		// Rejecting leaves no friend row for that peer.
		assertNull(db.friendDao.queryForId(("dodi" + RUN) + DOMAIN));
		assertEquals(View.VISIBLE, requests.findViewById(R.id.txt_hint).getVisibility());

		// a friend the user adds waits in the pending tab until cancelled, also when one before accepts meanwhile
		XMPPTCPConnection gita = peer(("gita" + RUN));
		shadowOf(main).clickMenuItem(R.id.action_add_friend);
		addFriend(main, ("gita" + RUN));
		shadowOf(main).clickMenuItem(R.id.action_add_friend);
		addFriend(main, ("eko" + RUN));
		ListView pendingList = pending.findViewById(R.id.lv_main);
		assertEquals(View.VISIBLE, pendingList.getVisibility());
		// Requests keep the order they were sent, so the second one is at position 1. That second
		// user has no peer connection and never answers.
		assertEquals(("eko" + RUN), text(pendingList.getAdapter().getView(1, null, pendingList), R.id.txt_nama));

		// The popup is opened on the unanswered request at row 1. Before a choice is picked, the
		// other user answers and leaves the pending list, so the cancel must still reach the right
		// user although that user now sits at row 0.
		pendingList.performItemClick(row(pendingList, 1), 1, 0);
		subscribe(gita, ("undangan" + RUN));
		waitFor(() -> pendingList.getAdapter().getCount() == 1);
		// The only friend row still of type "to" is the unanswered request, so its stored username
		// is its full JID.
		String eko = db.friendDao.queryForEq("type", "to").get(0).getUsername();
		pick("Batalkan undangan");
		assertNull(Roster.getInstanceFor(XmppConnectionManager.getInstance().getConnection()).getEntry(eko));
		assertNull(db.friendDao.queryForId(eko));
		assertEquals(View.VISIBLE, pending.findViewById(R.id.txt_hint).getVisibility());
	}

	// --- helpers

	/** Starts the app as the user (an Android account), not connected. */
	private MainActivity launch() {
		// An account of the app's type is added before launch, and no ChatService is built, so the
		// screen runs offline.
		AccountManager.get(app).addAccountExplicitly(new Account("mahasiswa", app.getString(R.string.account_type)),
				Codec.encode("rahasia1"), null);
		return (MainActivity) AppStartTest.launch();
	}

	/** Taps the toolbar's drawer button, as the user opens the drawer. */
	private static void openDrawer(MainActivity main) {
		Toolbar toolbar = main.findViewById(R.id.toolbar);
		// Clicks every ImageButton among the toolbar's children, since the navigation button has
		// no id to look up.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		// Waits for the open slide to end, as isDrawerOpen reports.
		settle(main, true);
	}

	/** Lets the drawer's slide run to its end, as frames do while the clock moves on. */
	private static void settle(MainActivity main, boolean open) {
		DrawerLayout layout = main.findViewById(R.id.drawer);
		// At most 40 steps of 20 ms, so 800 ms of looper time; it stops early once the state
		// matches. It never fails by itself, so callers assert the result. computeScroll advances
		// the drawer's slide by one frame at each step.
		for (int i = 0; i < 40 && layout.isDrawerOpen(GravityCompat.START) != open; i++) {
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			layout.computeScroll();
		}
	}

	/** Sends a friend request from the add-friend screen the main screen started. */
	private static void addFriend(MainActivity main, String user) {
		// getNextStartedActivity pops the intent, so this must follow the click that started the
		// add-friend screen, and only once per click.
		Activity add = Robolectric.buildActivity(ActivityAddFriend.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.edt_username)).setText(user);
		add.findViewById(R.id.btn_add).performClick();
		idle();
	}

	private static String title(ListView list, int position) {
		// android.R.id.title is the title view in each preference row.
		return text(list.getAdapter().getView(position, null, list), android.R.id.title);
	}

	/** Starts the app as the given user (a Prosody account), connected as ChatService connects. */
	private MainActivity connectAs(String user) throws Exception {
		// Creates the account on the local XMPP server, then the same account on the device, with
		// the same password for both.
		LocalServers.account(user, "rahasia1");
		AccountManager.get(app).addAccountExplicitly(new Account(user, app.getString(R.string.account_type)),
				Codec.encode("rahasia1"), null);
		// the app's own presence comes back to it once ChatService has set up its listeners
		CountDownLatch available = new CountDownLatch(1);
		// Registered on the manager's connection before ChatService starts, so the echoed presence
		// cannot arrive before the listener is there. This relies on the service using this same
		// connection object.
		XmppConnectionManager.getInstance().getConnection().addAsyncStanzaListener(stanza -> available.countDown(),
				new AndFilter(StanzaTypeFilter.PRESENCE, FromMatchesFilter.createBare(user + DOMAIN)));
		MainActivity main = (MainActivity) AppStartTest.launch();
		// Builds the service from the intent the system would use, then creates it and delivers
		// one start command with flags 0 and start id 1.
		service = Robolectric.buildService(ChatService.class, new Intent(app, ChatService.class)).create().startCommand(0, 1);
		// Fails the test if no presence from the user's own bare JID arrives within 20 s. The idle
		// that follows runs the UI work the connection posted.
		assertTrue("connected", available.await(20, TimeUnit.SECONDS));
		idle();
		return main;
	}

	private XMPPTCPConnection peer(String user) throws Exception {
		XMPPTCPConnection peer = LocalServers.peer(user, "rahasia1");
		peers.add(peer);
		return peer;
	}

	private static void reset(Class<?> singleton) throws Exception {
		// Throws NoSuchFieldException if the class names its singleton field otherwise. set(null,
		// null) works because the field is static, so there is no target object.
		Field instance = singleton.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * Used in place of Callable<Boolean> so a lambda can throw checked exceptions without a cast
	 * at each call.
	 */
	interface Condition {
		boolean holds() throws Exception;
	}

	/** Idles the main looper until the condition holds; fails after 20 seconds. */
	private static void waitFor(Condition condition) throws Exception {
		// Wall-clock deadline, unlike idle(), which only moves Robolectric's clock.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idles before each check so that work posted by the connection's threads reaches the
			// views first. The deadline is only tested after a failed check, so a condition that
			// holds just at the deadline still passes.
			idle();
			if (condition.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 20 s");
			}
			// The sleep gives the background connection threads real time to deliver stanzas
			// between polls.
			Thread.sleep(50);
		}
	}

	private static void idle() {
		// Runs the tasks on the main looper that are due within the next 200 ms of Robolectric's
		// clock.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}

	private static Fragment content(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static void subscribe(XMPPConnection from, String user) throws Exception {
		// The stanza is addressed to the bare JID, and the peer's own address is added as it is
		// sent.
		Presence subscribe = new Presence(Presence.Type.subscribe);
		subscribe.setTo(user + DOMAIN);
		from.sendStanza(subscribe);
	}

	/** Picks the drawer entry, as the user does. */
	private static void open(MainActivity main, int entry) {
		// Clicks the drawer row directly without opening the drawer first, since performItemClick
		// goes through the adapter even when the drawer is hidden.
		ListView drawer = main.findViewById(R.id.drawer_menu);
		drawer.performItemClick(drawer.getAdapter().getView(entry, null, drawer), entry, 0);
		idle();
	}

	private static String drawerRow(MainActivity main, int entry) {
		ListView drawer = main.findViewById(R.id.drawer_menu);
		View row = drawer.getAdapter().getView(entry, null, drawer);
		// A row with no title, the separator, gives "". A row with no subtitle gives "title|".
		if (row.findViewById(R.id.txt_title) == null) {
			return "";
		}
		return text(row, R.id.txt_title) + "|" + (row.findViewById(R.id.txt_subtitle) == null ? "" : text(row, R.id.txt_subtitle));
	}

	/** The view of a tab's page in the invitations. */
	private static View page(Fragment tabs, int position) {
		// Uses the tag that FragmentPagerAdapter gives its fragments, "android:switcher:<pager
		// id>:<position>". Only pages the pager has created are found; for any other page the
		// lookup is null and this throws.
		return tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
	}

	/** A contact row as the user sees it: letter header, name, status, presence icon. */
	private static String friendRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		View header = row.findViewById(R.id.txt_indicator);
		View status = row.findViewById(R.id.txt_status);
		// The presence is read back from the resource id the icon drawable was created from; any
		// icon other than the two named gives "other".
		int icon = shadowOf(((android.widget.ImageView) row.findViewById(R.id.img_status)).getDrawable()).getCreatedFromResId();
		return (header.getVisibility() == View.VISIBLE ? text(row, R.id.txt_indicator) : "") + "|" + text(row, R.id.txt_nama)
				+ "|" + (status.getVisibility() == View.VISIBLE ? text(row, R.id.txt_status) : "-")
				+ "|" + (icon == R.drawable.ic_chat_offline ? "offline" : icon == R.drawable.ic_chat_available ? "available" : "other");
	}

	/** The row on screen at the position. */
	private static View row(ListView list, int position) {
		idle();
		// ListView only has children for visible rows, so the adapter position is shifted by the
		// first visible one. This is null for a row off screen, and the idle first lays out the
		// current data.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A conversation row as the user reads it: name, preview, unread badge ("-" when hidden). */
	private static String chatRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		View badge = row.findViewById(R.id.rl_badge);
		// The badge count is only read when the badge is visible, so a hidden badge reads "-"
		// whatever stale count it holds.
		return text(row, R.id.txt_name) + "|" + text(row, R.id.txt_status) + "|"
				+ (badge.getVisibility() == View.VISIBLE ? text(row, R.id.txt_badge_count) : "-");
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void assertStarted(Activity from, Class<?> screen, String id) {
		// Pops the intent, so each call consumes exactly one start.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertEquals(id, started.getStringExtra("id"));
	}

	/** Long-presses the row, then taps the entry of the popup menu it shows. */
	private static void longPressAndPick(ListView list, int position, String entry) throws Exception {
		// Uses the row view's long click, not an adapter callback, so the listener the row holds
		// is the one exercised.
		row(list, position).performLongClick();
		pick(entry);
	}

	/** Taps the row, then the entry of the popup menu it shows. */
	private static void tapAndPick(ListView list, int position, String entry) throws Exception {
		list.performItemClick(row(list, position), position, 0);
		pick(entry);
	}

	private static void pick(String entry) throws Exception {
		idle();
		// The popup menu is the most recently added window, and its first ListView holds the
		// entries as MenuItems.
		ListView menu = (ListView) find(newestWindow(), ListView.class, null);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((android.view.MenuItem) menu.getAdapter().getItem(i)).getTitle().toString().equals(entry)) {
				// A null view is enough because the menu's click handler works from the position.
				// The first entry whose title matches exactly is taken, and a missing entry fails
				// with its name.
				menu.performItemClick(null, i, 0);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu entry " + entry);
	}

	private static void clickDialogButton(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Button is a TextView, so find can match it by its text. If no button has that text, find
		// returns null and this throws.
		find(dialog.getWindow().getDecorView(), Button.class, text).performClick();
		idle();
	}

	@SuppressWarnings("unchecked")
	private static View newestWindow() throws Exception {
		// The windows are read from the platform's internal WindowManagerGlobal list through
		// reflection, because popups are not reachable from the activity's views.
		Class<?> global = Class.forName("android.view.WindowManagerGlobal");
		Object instance = global.getMethod("getInstance").invoke(null);
		Field views = global.getDeclaredField("mViews");
		views.setAccessible(true);
		List<View> shown = (List<View>) views.get(instance);
		// The last view in the list is the root of the window added most recently.
		return shown.get(shown.size() - 1);
	}

	/** The first view of the type (with the text, if given) in the hierarchy. */
	private static View find(View root, Class<?> type, String text) {
		// The search is depth-first, parent before children, so the first match in layout order
		// wins. Any given text is compared through a TextView cast.
		if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private Friend friend(String user, String name, String type) throws Exception {
		Friend friend = new Friend();
		// Stores the full JID as the id, so later queryForId calls must add DOMAIN too.
		friend.setUsername(user + DOMAIN);
		friend.setName(name);
		friend.setType(type);
		db.friendDao.create(friend);
		return friend;
	}

	private void message(Friend from, String text, Date date) throws Exception {
		ChatMessage message = new ChatMessage();
		message.setFrom(from);
		message.setText(text);
		message.setType("T");
		message.setEvent("RR");
		// Marks the row as received, so the friend it names is the sender and the row shows in
		// that friend's conversation.
		message.setReceive(true);
		message.setDate(date);
		db.chatMessageDao.create(message);
	}
}
