/*
 * Builds the shared chat fixture for the media tests and provides the helpers they drive it with.
 * The constructor creates the server accounts, the friend's Smack connection with a message
 * collector, an Android account and a stored Friend. It then starts ChatService and opens
 * ActivityChat only after the connection manager reports ready. Tests then act through the
 * attachment menu, run the services the app asked for, exchange messages with the friend and
 * inspect rows. Every wait goes through until, which idles the main looper between checks.
 */
package com.ralviza.chat.view;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralviza.chat.LocalServers;
import com.ralviza.chat.R;
import com.ralviza.chat.core.XmppConnectionManager;
import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.mapper.Codec;
import com.ralviza.chat.system.ChatService;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The media tests' chat: the app signed in as "me" with ChatService connected as Android starts
 * it, ActivityChat open with "friend", who is a plain Smack client collecting what it receives.
 */
final class ChatScreen {

	/**
	 * Used for both accounts and, after Codec.encode, as the Android account's password; tests
	 * that change it on the server set it back with LocalServers.account.
	 */
	static final String PASSWORD = "rahasia1";

	final Application app = RuntimeEnvironment.getApplication();
	final String friendJid;
	final XMPPTCPConnection peer;
	/**
	 * Created before the chat opens, so no message sent to the friend is missed; it keeps message
	 * stanzas only.
	 */
	final PacketCollector received;
	final ActivityChat chat;

	ChatScreen(String me, String friend) throws Exception {
		friendJid = friend + "@messenger.example";
		LocalServers.account(me, PASSWORD);
		peer = LocalServers.peer(friend, PASSWORD);
		received = peer.createPacketCollector(StanzaTypeFilter.MESSAGE);
		// The stored password is Codec.encode of PASSWORD, not the plain text.
		AccountManager.get(app).addAccountExplicitly(new Account(me, app.getString(R.string.account_type)),
				Codec.encode(PASSWORD), null);
		Friend known = new Friend();
		known.setUsername(friendJid);
		// The friend is stored under the full jid, which is also the id extra the chat opens with.
		known.setType("both");
		new DatabaseHelper(app).friendDao.createOrUpdate(known);
		// Starts the service as Android does, create then onStartCommand with start id 1; the
		// following wait allows up to 20 s for the connection manager to report ready.
		Robolectric.buildService(ChatService.class).create().startCommand(0, 1);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return XmppConnectionManager.getInstance().isReady();
			}
		});
		chat = Robolectric.buildActivity(ActivityChat.class,
				new Intent(app, ActivityChat.class).putExtra("id", friendJid)).setup().get();
		idle();
	}

	/** The first view of the given type in the tree under view. */
	static <T extends View> T find(View view, Class<T> type) {
		// Depth-first and pre-order: the view itself is checked first, then its children in index
		// order; null is returned when nothing matches.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; fails after 20 seconds. */
	static void until(Callable<Boolean> condition) throws Exception {
		// 200 rounds of idling plus a 100 ms sleep make up the 20 s; the sleep gives work on other
		// threads time to progress.
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("condition not met in 20 s");
	}

	/** Taps the attach button, then the item of the attachment menu. */
	void attach(int itemId) {
		chat.findViewById(R.id.btn_attach).performClick();
		idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Entries are matched by adapter item id against the menu item's R.id; with no match
			// nothing is clicked, and the test fails later.
			if (items.getAdapter().getItemId(i) == itemId) {
				items.performItemClick(null, i, itemId);
			}
		}
		idle();
	}

	/** The row the chat's list shows for the message at this position. */
	View row(int position) {
		ListView list = chat.messageList;
		// Measuring and laying out at 480 by 4000 pixels makes the rows exist as children. The
		// tall height keeps a test's few rows on screen. The position becomes a child index by
		// subtracting the first visible position, so position 2 with row 0 first visible is child
		// 2.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	View lastRow() {
		return row(chat.messageList.getAdapter().getCount() - 1);
	}

	/** Runs the service the app last asked Android to start, as Android would. */
	void runStartedService(Class<? extends Service> type) {
		Intent intent = shadowOf(app).getNextStartedService();
		// Fails when the last start was a different service, such as a DownloadingService where an
		// upload was expected.
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + intent.getComponent());
		}
		Robolectric.buildService(type, intent).create().startCommand(0, 1);
	}

	/** The next message with a body that the friend receives. */
	Message nextReceived() throws Exception {
		// Waits up to 20 times, one second each; results without a body are skipped.
		for (int i = 0; i < 20; i++) {
			Message message = received.nextResult(1000);
			if (message != null && message.getBody() != null) {
				return message;
			}
		}
		throw new AssertionError("the friend received no message");
	}

	/** The friend sends a chat message to me. */
	void friendSends(String meJid, String body) throws Exception {
		// Sent as a chat-type message addressed to the given jid.
		Message message = new Message(meJid, Message.Type.chat);
		message.setBody(body);
		peer.sendStanza(message);
	}
}
