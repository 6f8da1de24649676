/*
 * Long-running Android service that owns the XMPP session for the first stored account. It loads
 * the credentials and connects through the shared connection manager. Connection, chat,
 * message-event and roster callbacks update friends and messages in the local database and post
 * numbered notifications. It also observes three notification ids itself, so some work is a round
 * trip: onError posts 132, which marks every friend offline, and onConnected posts 131, which
 * sends stored messages whose event is "P" again. Typing and vCard tasks run on a five-thread pool
 * created in onCreate and shut down in onDestroy.
 */
package com.ralviza.chat.system;

import android.accounts.Account;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralviza.chat.android.ApplicationLoader;
import com.ralviza.chat.android.NotificationCenter;
import com.ralviza.chat.android.NotificationController;
import com.ralviza.chat.android.NotificationObserver;
import com.ralviza.chat.core.ConnectionCallback;
import com.ralviza.chat.core.XmppConnectionManager;
import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.db.PresenceStatus;
import com.ralviza.chat.db.SessionState;
import com.ralviza.chat.db.UserPrefs;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.mapper.AccountUtils;
import com.ralviza.chat.mapper.PresenceUtils;
import com.ralviza.chat.system.vcard.PresenceVCardUpdater;
import com.ralviza.chat.system.task.ComposingTask;
import com.ralviza.chat.system.messaging.AckListener;
import com.ralviza.chat.system.messaging.IncomingMessageListener;
import com.ralviza.chat.system.messaging.MessageSender;
import com.ralviza.chat.system.presence.SubscribeFilter;
import com.ralviza.chat.system.presence.SubscribeListener;
import com.ralviza.chat.system.presence.UnsubscribeFilter;
import com.ralviza.chat.system.presence.UnsubscribeListener;
import org.jivesoftware.smackx.xevent.MessageEventManager;
import org.jivesoftware.smackx.xevent.MessageEventNotificationListener;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class ChatService extends Service implements NotificationObserver, ConnectionCallback,
        MessageEventNotificationListener, ChatManagerListener, RosterListener {


    /**
     * Created with the instance, so onBind returns the same binder every time.
     */
    public IBinder binder = new ChatServiceBinder(this);
    DatabaseHelper databaseHelper;
    ExecutorService executor;

    XmppConnectionManager connectionManager;

    MessageSender messageSender;

    NotificationController notificationController;

    /**
     * One instance for the service's life, built in onCreate and handed to the connection on each
     * connect.
     */
    AckListener ackListener;

    /**
     * Replaced on every connect; chats created afterwards get the value current at that time.
     */
    MessageEventManager messageEventManager;

    /**
     * Null until the first connect, so onDestroy checks it before removing the roster listener.
     */
    Roster roster;


    @Override
    public void onNotification(int id, Object... args) {
        // Id 132 sets every stored friend offline and posts 127 once per friend; it is posted in
        // onCreate and on connection errors.
        if (id == 132) {
            try {
                List<Friend> friendList = databaseHelper.friendDao.queryForAll();
                for (Friend friend : friendList) {
                    friend.setPresence(PresenceStatus.offline);
                    databaseHelper.friendDao.update(friend);
                    NotificationCenter.getInstance().postNotification(127, friend);
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } else if (id == 131) {
            try {
                // With no wildcards in the pattern, like selects messages whose event matches the
                // text "P".
                List<ChatMessage> chatMessages = databaseHelper.chatMessageDao.queryBuilder().where().like("event", "P").query();
                for (ChatMessage chatMessage : chatMessages) {
                    messageSender.sendMessage(chatMessage);
                }
            } catch (SQLException e1) {

                e1.printStackTrace();
            }
        } else if (id == 991) {
            // Id 991 carries the message to resend as its first argument; without a ChatMessage
            // there the index or the cast throws.
            messageSender.resend((ChatMessage) args[0]);
        }
    }


    @Override
    public void onError(String error) {
        // Clearing acknowledgement listeners here pairs with onConnected adding ackListener again.
        connectionManager.getConnection().removeAllStanzaAcknowledgedListeners();
        // Posting 132 marks every friend offline through onNotification while the link is down.
        NotificationCenter.getInstance().postNotification(132);
        // A fresh thread starts for each error, and each one waits and then calls connect.
        new Thread(new ReconnectTask(this)).start();
    }

    @Override
    public void onConnected(XMPPTCPConnection connection) {
        // Triggers, through onNotification, the sending of stored "P" messages.
        NotificationCenter.getInstance().postNotification(131);
        ChatManager chatManager = ChatManager.getInstanceFor(connection);
        // Makes every new chat pass through chatCreated, which gives it an
        // IncomingMessageListener.
        chatManager.addChatListener(this);
        messageEventManager = MessageEventManager.getInstanceFor(connection);
        connection.addStanzaAcknowledgedListener(ackListener);
        // The connection object, and so the roster and the listeners below, are kept across
        // reconnects: they are added on the first connect only. This service is added as the
        // roster's listener again on every connect, which the roster keeps once.
        if (roster == null) {
            roster = Roster.getInstanceFor(connectionManager.getConnection());
            messageEventManager.addMessageEventNotificationListener(this);
            // separate listeners for subscription and unsubscription stanzas
            connectionManager.getConnection().addSyncStanzaListener(new SubscribeListener(databaseHelper), new SubscribeFilter());
            connectionManager.getConnection().addSyncStanzaListener(new UnsubscribeListener(databaseHelper), new UnsubscribeFilter());
        }
        roster.addRosterListener(this);
        try {
            // The stored preference picks the mode: "available" and "away" map directly, and any
            // other value sends do-not-disturb. The type is available in every branch, so the
            // account comes online on each connect.
            if (UserPrefs.getPresence(ApplicationLoader.context).equals("available")) {
                Presence presence = new Presence(Presence.Type.available);
                presence.setMode(Presence.Mode.available);
                connectionManager.getConnection().sendStanza(presence);
            } else if (UserPrefs.getPresence(ApplicationLoader.context).equals("away")) {
                Presence presence = new Presence(Presence.Type.available);
                presence.setMode(Presence.Mode.away);
                connectionManager.getConnection().sendStanza(presence);
            } else {
                Presence presence = new Presence(Presence.Type.available);
                presence.setMode(Presence.Mode.dnd);
                connectionManager.getConnection().sendStanza(presence);
            }
        } catch (SmackException.NotConnectedException e1) {
            // If the link has already dropped, this presence is only logged; the next onConnected
            // sends one again.
            e1.printStackTrace();
        }
    }

    @Override
    public void cancelledNotification(String jid, String packetId) {
        // Posts 1110 with the id that buildJid makes from the sender.
        NotificationCenter.getInstance().postNotification(1110, AccountUtils.buildJid(jid));

    }

    @Override
    public void chatCreated(Chat chat, boolean createdLocally) {
        // Each chat, local or remote, gets its own listener holding databaseHelper and the
        // messageEventManager current at that moment.
        chat.addMessageListener(new IncomingMessageListener(databaseHelper, messageEventManager));
    }

    @Override
    public void composingNotification(String jid, String packetId) {
        // The typing task goes to the pool so the callback is not blocked, and 119 is posted right
        // away without waiting for it.
        executor.execute(new ComposingTask(AccountUtils.buildJid(jid)));
        NotificationCenter.getInstance().postNotification(119, AccountUtils.buildJid(jid));
    }

    @Override
    public void deliveredNotification(String jid, String msgId) {
        try {
            // Finds the message by sender id and message id, using only the first match.
            ChatMessage chatMessage = databaseHelper.chatMessageDao.queryBuilder().where().like("from_id", AccountUtils.buildJid(jid))
                    .and().like("msg_id", msgId).queryForFirst();
            // A message already marked "R" stays "R", so a late delivery receipt never moves it
            // back to "D". A message that is not found is ignored.
            if (chatMessage != null && !chatMessage.getEvent().equals("R")) {
                chatMessage.setEvent("D");
                databaseHelper.chatMessageDao.update(chatMessage);
                NotificationCenter.getInstance().postNotification(112, chatMessage);
            }

        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void displayedNotification(String jid, String msgId) {
        try {
            ChatMessage chatMessage = databaseHelper.chatMessageDao.queryBuilder().where().like("from_id", AccountUtils.buildJid(jid))
                    .and().like("msg_id", msgId).queryForFirst();
            if (chatMessage != null) {
                // Set without checking the old state, so "R" ends up winning over "D" whichever
                // order the two events arrive in.
                chatMessage.setEvent("R");
                databaseHelper.chatMessageDao.update(chatMessage);
                NotificationCenter.getInstance().postNotification(113, chatMessage);

            }
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }


    @Override
    public void offlineNotification(String jid, String packetId) {
        //do nothing
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        databaseHelper = new DatabaseHelper(this);
        // Five threads, shared by ComposingTask and PresenceVCardUpdater work.
        executor = Executors.newFixedThreadPool(5);
        // Observers are added before 132 is posted below, so this service is among that notice's
        // receivers.
        NotificationCenter.getInstance().addObserver(this, 132);
        NotificationCenter.getInstance().addObserver(this, 131);
        NotificationCenter.getInstance().addObserver(this, 991);
        notificationController = NotificationController.getInstance();
        ackListener = new AckListener(databaseHelper);
        connectionManager = XmppConnectionManager.getInstance();
        connectionManager.addListener(this);
        // Only the first stored account is used. Its password is kept in SessionState.password.
        Account account = AccountUtils.getFirstAccount(this);
        if (account != null) {
            SessionState.username = account.name;
            SessionState.password = AccountUtils.getPassword(this, account.name);
            NotificationCenter.getInstance().postNotification(132);
            // Created before connect, because the 131 notice posted after a connection uses it.
            messageSender = MessageSender.getInstance(databaseHelper);
            connectionManager.connect();
        } else {
            // Without an account there is nothing to connect, so the service stops and
            // messageSender stays null.
            stopSelf();
        }


    }

    @Override
    public void onDestroy() {
        // Listeners and observers go first, so no later callback reaches a service that is being
        // torn down.
        connectionManager.removeListener(this);
        if (roster != null) {
            roster.removeRosterListener(this);
        }
        NotificationCenter.getInstance().removeObserver(this, 132);
        NotificationCenter.getInstance().removeObserver(this, 131);
        NotificationCenter.getInstance().removeObserver(this, 991);
        // shutdown lets queued tasks finish but accepts no new ones.
        executor.shutdown();
        try {
            List<Friend> friendList = databaseHelper.friendDao.queryForAll();
            // Friends are set offline directly here, with no 127 posted per friend as
            // onNotification does.
            for (Friend friend : friendList) {
                friend.setPresence(PresenceStatus.offline);
                databaseHelper.friendDao.update(friend);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks Android to recreate the service after it is killed, which runs
        // onCreate and connects again.
        return START_STICKY;
    }

    @Override
    public void presenceChanged(Presence presence) {
        try {
            // Friends are stored under the id buildJid makes from the sender, and unknown senders
            // are ignored.
            Friend friend = databaseHelper.friendDao.queryForId(AccountUtils.buildJid(presence.getFrom()));
            if (friend != null) {
                // Only friends whose type is "both" change; others keep their stored presence.
                if (friend.getType().equals("both")) {
                    friend.setPresence(PresenceUtils.getStatusFromPresence(presence));
                    databaseHelper.friendDao.update(friend);
                    NotificationCenter.getInstance().postNotification(127, friend);
                    // A vCard refresh runs in the pool only when the contact is not offline.
                    if (!friend.getPresence().equals(PresenceStatus.offline))
                        executor.execute(new PresenceVCardUpdater(this, presence, connectionManager.getConnection(), databaseHelper));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void entriesAdded(Collection<String> collection) {
        //do nothing
    }

    @Override
    public void entriesUpdated(Collection<String> collection) {
        //do nothing
    }

    @Override
    public void entriesDeleted(Collection<String> collection) {
        //do nothing
    }

}
