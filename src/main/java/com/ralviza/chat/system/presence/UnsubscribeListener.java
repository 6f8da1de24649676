/*
 * Removes a contact completely once they unsubscribe. It confirms with an unsubscribed presence,
 * drops them from the roster and unsubscribes back, deletes every stored message from them and
 * their Friend row, then posts code 129. Requests from senders with no stored Friend are ignored.
 */
package com.ralviza.chat.system.presence;

import com.ralviza.chat.android.NotificationCenter;
import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.core.XmppConnectionManager;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.mapper.AccountUtils;

import java.sql.SQLException;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;

public class UnsubscribeListener implements StanzaListener{
	XmppConnectionManager connection;
	DatabaseHelper database;
	
	public UnsubscribeListener(DatabaseHelper database){
		this.database = database;
		this.connection = XmppConnectionManager.getInstance();
	}
	@Override
	public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
		if(stanza instanceof Presence){
			Presence packet = (Presence)stanza;
			
			try {
				
				Friend friend = database.friendDao.queryForId(AccountUtils.buildJid(packet.getFrom()));
				if(friend!=null){
					/*
					 * send unsubscribed
					 */
					Presence unsubscribed = new Presence(Presence.Type.unsubscribed);
					unsubscribed.setTo(friend.getUsername());
					// The confirmation goes out first, so it is sent even if a later step fails.
					connection.getConnection().sendStanza(unsubscribed);
					
					/*
					 * send unsubscribe
					 */
					Roster roster = Roster.getInstanceFor(XmppConnectionManager.getInstance().getConnection());
					RosterEntry entry = roster.getEntry(friend.getUsername());					
					// Without a roster entry, the roster removal and the reverse unsubscribe are
					// skipped, but the local cleanup still runs.
					if(entry!=null){
						// A roster error here (not logged in, no response, or an XMPP error reply)
						// jumps to the catch blocks and skips the message and friend deletion
						// below.
						roster.removeEntry(entry);
						
						Presence unsubscribe = new Presence(Presence.Type.unsubscribe);
						unsubscribe.setTo(friend.getUsername());
						XmppConnectionManager.getInstance().getConnection().sendStanza(unsubscribe);
			
					}
					/*
					 * delete all chat messages from him
					 */
					List<ChatMessage> chats = database.chatMessageDao.queryBuilder().where().eq("from_id", friend.getUsername()).query();
					database.chatMessageDao.delete(chats);
					
					
					/*
					 * delete the friend from DB. local
					 */
					database.friendDao.delete(friend);
					
					NotificationCenter.getInstance().postNotification(129, friend);
				}
				
			} catch (SQLException e1) {
				e1.printStackTrace();
			} catch (SmackException.NotLoggedInException e) {
				e.printStackTrace();
			} catch (XMPPException.XMPPErrorException e) {
				e.printStackTrace();
			} catch (SmackException.NoResponseException e) {
				e.printStackTrace();
			}
			

		}
	}
}
