package com.ralviza.chat.view;

import static org.junit.Assert.assertEquals;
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
import android.support.v4.app.Fragment;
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
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.mapper.Codec;
import com.ralviza.chat.system.ChatService;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The main screen's jobs that need the app connected as it connects: ChatService started as
 * Android starts it, for a Prosody account of the user, with peers as other users.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenOnlineTest {

	private static final String DOMAIN = "@messenger.example";
	private final Application app = RuntimeEnvironment.getApplication();
	private final DatabaseHelper db = new DatabaseHelper(app);
	private final List<XMPPTCPConnection> peers = new ArrayList<XMPPTCPConnection>();
	private ServiceController<ChatService> service;

	@Before
	public void freshProcess() throws Exception {
		// each test as a new process of the app: its singletons start anew
		reset(XmppConnectionManager.class);
		reset(NotificationCenter.class);
		LocalServers.useAndroidHostnameVerifier();
	}

	@After
	public void stop() {
		if (service != null) {
			service.destroy();
		}
		XmppConnectionManager.getInstance().getConnection().disconnect();
		for (XMPPTCPConnection peer : peers) {
			peer.disconnect();
		}
	}

	@Test
	public void conversationsListSendersNewestFirstLiveAndOpenOrClearThem() throws Exception {
		Friend budi = friend("budi6", "Budi", "both");
		message(budi, "pagi", new Date(1000));
		MainActivity main = connectAs("obrolan6");
		XMPPTCPConnection ani = peer("ani6");
		ListView list = content(main).getView().findViewById(R.id.lv_main);
		assertEquals(1, list.getAdapter().getCount());

		ChatManager.getInstanceFor(ani).createChat("obrolan6" + DOMAIN).sendMessage("halo");
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("ani6|halo|1", chatRow(list, 0));
		assertEquals("Budi|pagi|-", chatRow(list, 1));

		MessageEventManager.getInstanceFor(ani).sendComposingNotification("obrolan6" + DOMAIN, "m1");
		waitFor(() -> chatRow(list, 0).equals("ani6|sedang mengetik…|1"));
		MessageEventManager.getInstanceFor(ani).sendCancelledNotification("obrolan6" + DOMAIN, "m1");
		waitFor(() -> chatRow(list, 0).equals("ani6|halo|1"));

		list.performItemClick(row(list, 0), 0, 0);
		assertStarted(main, ActivityChat.class, "ani6" + DOMAIN);
		longPressAndPick(list, 0, "Lihat profil");
		assertStarted(main, ActivityProfile.class, "ani6" + DOMAIN);
		longPressAndPick(list, 0, "Kirim pesan");
		assertStarted(main, ActivityChat.class, "ani6" + DOMAIN);

		longPressAndPick(list, 0, "Hapus");
		clickDialogButton("Ya");
		ListView cleared = content(main).getView().findViewById(R.id.lv_main);
		assertEquals(1, cleared.getAdapter().getCount());
		assertEquals(0, db.chatMessageDao.queryForEq("from_id", "ani6" + DOMAIN).size());
		longPressAndPick(cleared, 0, "Hapus");
		clickDialogButton("Ya");
		assertEquals(View.VISIBLE, content(main).getView().findViewById(R.id.txt_hint).getVisibility());

		content(main).getView().findViewById(R.id.floating_chat).performClick();
		idle();
		assertEquals(FriendListFragment.class, content(main).getClass());
	}

	// --- helpers

	/** Starts the app as the given user (a Prosody account), connected as ChatService connects. */
	private MainActivity connectAs(String user) throws Exception {
		LocalServers.account(user, "rahasia1");
		AccountManager.get(app).addAccountExplicitly(new Account(user, app.getString(R.string.account_type)),
				Codec.encode("rahasia1"), null);
		// the app's own presence comes back to it once ChatService has set up its listeners
		CountDownLatch available = new CountDownLatch(1);
		XmppConnectionManager.getInstance().getConnection().addAsyncStanzaListener(stanza -> available.countDown(),
				new AndFilter(StanzaTypeFilter.PRESENCE, FromMatchesFilter.createBare(user + DOMAIN)));
		MainActivity main = (MainActivity) AppStartTest.launch();
		service = Robolectric.buildService(ChatService.class, new Intent(app, ChatService.class)).create().startCommand(0, 1);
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
		Field instance = singleton.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Idles the main looper until the condition holds; fails after 20 seconds. */
	private static void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 20 s");
			}
			Thread.sleep(50);
		}
	}

	private static void idle() {
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}

	private static Fragment content(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** The row on screen at the position. */
	private static View row(ListView list, int position) {
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A conversation row as the user reads it: name, preview, unread badge ("-" when hidden). */
	private static String chatRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		View badge = row.findViewById(R.id.rl_badge);
		return text(row, R.id.txt_name) + "|" + text(row, R.id.txt_status) + "|"
				+ (badge.getVisibility() == View.VISIBLE ? text(row, R.id.txt_badge_count) : "-");
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void assertStarted(Activity from, Class<?> screen, String id) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertEquals(id, started.getStringExtra("id"));
	}

	/** Long-presses the row, then taps the entry of the popup menu it shows. */
	private static void longPressAndPick(ListView list, int position, String entry) throws Exception {
		row(list, position).performLongClick();
		idle();
		ListView menu = (ListView) find(newestWindow(), ListView.class, null);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((android.view.MenuItem) menu.getAdapter().getItem(i)).getTitle().toString().equals(entry)) {
				menu.performItemClick(null, i, 0);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu entry " + entry);
	}

	private static void clickDialogButton(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), Button.class, text).performClick();
		idle();
	}

	@SuppressWarnings("unchecked")
	private static View newestWindow() throws Exception {
		Class<?> global = Class.forName("android.view.WindowManagerGlobal");
		Object instance = global.getMethod("getInstance").invoke(null);
		Field views = global.getDeclaredField("mViews");
		views.setAccessible(true);
		List<View> shown = (List<View>) views.get(instance);
		return shown.get(shown.size() - 1);
	}

	/** The first view of the type (with the text, if given) in the hierarchy. */
	private static View find(View root, Class<?> type, String text) {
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
		message.setReceive(true);
		message.setDate(date);
		db.chatMessageDao.create(message);
	}
}
