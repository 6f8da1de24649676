package com.ralviza.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviza.chat.AppStartTest;
import com.ralviza.chat.R;
import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.db.NotificationPrefs;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.entity.RecentUpdate;
import com.ralviza.chat.mapper.Codec;
import com.ralviza.chat.mapper.RecentUpdateFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** The main screen's jobs that need no connection: drawer, options menu, timeline, settings, about. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final DatabaseHelper db = new DatabaseHelper(app);

	@Test
	public void drawerListsTheEntriesWithTheirCountsAndOpensEachOne() throws Exception {
		Friend ani = friend("ani", "Ani", "both");
		friend("budi", "Budi", "from");
		message(ani, "halo", 1000);
		db.recentUpdateDao.create(RecentUpdateFactory.createContactUpdate(ani));
		app.getSharedPreferences("login_pref", 0).edit().putString("f_name", "Mahasiswa Satu")
				.putString("f_status", "Lagi kuliah").putString("presence", "away").commit();
		MainActivity main = launch();

		ListView drawer = main.findViewById(R.id.drawer_menu);
		assertEquals(7, drawer.getAdapter().getCount());
		assertEquals("Obrolan|1 obrolan", row(drawer, 0));
		assertEquals("Kabar terbaru|1 kabar baru", row(drawer, 1));
		assertEquals("Kontak|1 teman", row(drawer, 2));
		assertEquals("Undangan|1 undangan masuk", row(drawer, 3));
		assertEquals("", row(drawer, 4));
		assertEquals("Pengaturan|", row(drawer, 5));
		assertEquals("Tentang|", row(drawer, 6));
		View head = main.findViewById(R.id.rl_menu_head);
		assertEquals("Mahasiswa Satu", ((TextView) head.findViewById(R.id.txt_name)).getText().toString());
		assertEquals("away - Lagi kuliah", ((TextView) head.findViewById(R.id.txt_status)).getText().toString());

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
			settle(main, false);
			assertEquals(fragments[i], content(main).getClass());
			assertEquals(((com.ralviza.chat.db.MenuItem2) drawer.getAdapter().getItem(i)).getTitle(),
					((Toolbar) main.findViewById(R.id.toolbar)).getSubtitle());
			assertFalse(layout.isDrawerOpen(GravityCompat.START));
		}

		openDrawer(main);
		main.onBackPressed();
		settle(main, false);
		assertFalse(layout.isDrawerOpen(GravityCompat.START));
		assertFalse(main.isFinishing());

		main.findViewById(R.id.rl_menu_head).performClick();
		assertEquals(ActivityMyProfile.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void optionsMenuStartsAChatAddsAFriendAndClearsTheTimeline() throws Exception {
		db.recentUpdateDao.create(RecentUpdateFactory.createContactUpdate(friend("ani", "Ani", "both")));
		MainActivity main = launch();

		shadowOf(main).clickMenuItem(R.id.action_new_chat);
		idle();
		assertEquals(FriendListFragment.class, content(main).getClass());
		assertEquals("Ani", text(main, R.id.txt_nama));

		shadowOf(main).clickMenuItem(R.id.action_clear_timeline);
		assertEquals(0, db.recentUpdateDao.countOf());
		assertEquals(app.getString(R.string.success_clear_recent), ShadowToast.getTextOfLatestToast());

		shadowOf(main).clickMenuItem(R.id.action_add_friend);
		assertEquals(ActivityAddFriend.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void timelineShowsUpdatesNewestFirstMarksThemReadAndOpensTheChat() throws Exception {
		MainActivity main = launch();
		open(main, 1);
		assertEquals(View.VISIBLE, content(main).getView().findViewById(R.id.txt_hint).getVisibility());

		Friend ani = friend("ani", "Ani", "both");
		Friend budi = friend("budi", "Budi", "both");
		db.recentUpdateDao.create(RecentUpdateFactory.createContactUpdate(ani));
		db.recentUpdateDao.create(RecentUpdateFactory.createStatusUpdate(budi, "", "Sedang ujian"));
		open(main, 0);
		open(main, 1);

		ListView list = content(main).getView().findViewById(R.id.lv_main);
		assertEquals(View.VISIBLE, list.getVisibility());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Budi", ((TextView) first.findViewById(R.id.txt_name)).getText().toString());
		assertEquals("Sedang ujian", ((TextView) first.findViewById(R.id.txt_status)).getText().toString());
		assertEquals("Ani", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txt_name)).getText().toString());
		for (RecentUpdate update : db.recentUpdateDao.queryForAll()) {
			assertTrue(update.isRead());
		}

		list.performItemClick(first, 0, 0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
		assertEquals("budi@messenger.example", chat.getStringExtra("id"));
	}

	@Test
	public void settingsAreShownStoredAndReadByNotificationPrefs() throws Exception {
		MainActivity main = launch();
		open(main, 5);
		ListView list = content(main).getView().findViewById(android.R.id.list);
		assertEquals("Getar", title(list, 1));
		assertEquals("Nada notifikasi", title(list, 2));
		assertTrue(NotificationPrefs.isVibrateEnabled(main));

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		assertFalse(NotificationPrefs.isVibrateEnabled(main));

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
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
		ViewGroup tabs = (ViewGroup) ((ViewGroup) about.getView().findViewById(R.id.sliding_tabs)).getChildAt(0);
		String[] tabTitles = {"Campus Messenger", "Rock and roll", "Support", "License"};
		String[] pageTitles = {"Ummm", "Ralviza", "Dukungan", "Lisensi"};
		assertEquals(4, tabs.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(tabTitles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
			tabs.getChildAt(i).performClick();
			idle();
			View page = about.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i).getView();
			assertEquals(pageTitles[i], ((TextView) ((ViewGroup) ((ViewGroup) page).getChildAt(0)).getChildAt(0)).getText().toString());
		}
	}

	// --- helpers

	private MainActivity launch() {
		AccountManager.get(app).addAccountExplicitly(new Account("mahasiswa", app.getString(R.string.account_type)),
				Codec.encode("rahasia1"), null);
		Activity reached = AppStartTest.launch();
		return (MainActivity) reached;
	}

	/** Taps the toolbar's drawer button, as the user opens the drawer. */
	private static void openDrawer(MainActivity main) {
		Toolbar toolbar = main.findViewById(R.id.toolbar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		settle(main, true);
	}

	/** Lets the drawer's slide run to its end, as frames do while the clock moves on. */
	private static void settle(MainActivity main, boolean open) {
		DrawerLayout layout = main.findViewById(R.id.drawer);
		for (int i = 0; i < 40 && layout.isDrawerOpen(GravityCompat.START) != open; i++) {
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			layout.computeScroll();
		}
	}

	private void open(MainActivity main, int entry) {
		ListView drawer = main.findViewById(R.id.drawer_menu);
		drawer.performItemClick(drawer.getAdapter().getView(entry, null, drawer), entry, 0);
		idle();
	}

	private static Fragment content(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static String row(ListView drawer, int position) {
		View row = drawer.getAdapter().getView(position, null, drawer);
		TextView title = row.findViewById(R.id.txt_title);
		TextView subtitle = row.findViewById(R.id.txt_subtitle);
		return title == null ? "" : title.getText() + "|" + (subtitle == null ? "" : subtitle.getText());
	}

	private static String title(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.title)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle() {
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	private Friend friend(String user, String name, String type) throws Exception {
		Friend friend = new Friend();
		friend.setUsername(user + "@messenger.example");
		friend.setName(name);
		friend.setType(type);
		db.friendDao.create(friend);
		return friend;
	}

	private void message(Friend from, String text, long time) throws Exception {
		ChatMessage message = new ChatMessage();
		message.setFrom(from);
		message.setText(text);
		message.setType("T");
		message.setEvent("RU");
		message.setReceive(true);
		message.setDate(new Date(time));
		db.chatMessageDao.create(message);
	}
}
