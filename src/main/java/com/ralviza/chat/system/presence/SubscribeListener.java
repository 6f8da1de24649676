/*
 * Answers a subscription request by accepting it at once and recording the sender as a Friend. If
 * the sender is already stored with type "to", the friend becomes "both", a recent-update entry is
 * created and code 123 is posted. Otherwise the sender is stored as "from" and code 121 is posted.
 */
package com.ralviza.chat.system.presence;

import com.ralviza.chat.android.NotificationCenter;
import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.core.XmppConnectionManager;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.mapper.AccountUtils;
import com.ralviza.chat.mapper.PresenceUtils;
import com.ralviza.chat.mapper.RecentUpdateFactory;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;

public class SubscribeListener implements StanzaListener{
	DatabaseHelper database;
	
	public SubscribeListener(DatabaseHelper database){
		this.database = database;
	}
	@Override
	public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
		if(stanza instanceof Presence){
			Presence packet = (Presence)stanza;	
			try {
				
				// Only a friend stored with type "to" takes the first branch; SelectArg binds the
				// built id as a query argument instead of inlining it into the query.
				Friend friend = database.friendDao.queryBuilder().where().like("type", "to").and().eq("username", new SelectArg(AccountUtils.buildJid(packet.getFrom()))).queryForFirst();
				
				if(friend!=null){
					friend.setUsername(AccountUtils.buildJid(packet.getFrom()));
					friend.setType("both");
					friend.setPresence(PresenceUtils.getStatusFromPresence(packet));
								
					database.friendDao.createOrUpdate(friend);
					
					/*
					 * send back subscribed
					 */
					Presence subscribed = new Presence(Presence.Type.subscribed);
					subscribed.setTo(friend.getUsername());
					XmppConnectionManager.getInstance().getConnection().sendStanza(subscribed);
					
					/*
					 * create recent update
					 */
					database.recentUpdateDao.create(RecentUpdateFactory.createContactUpdate(friend));
					
					NotificationCenter.getInstance().postNotification(123, friend);
				}else{
					friend = new Friend();
					friend.setUsername(AccountUtils.buildJid(packet.getFrom()));
					friend.setType("from");
					friend.setPresence(PresenceUtils.getStatusFromPresence(packet));
					
					// createOrUpdate overwrites any stored record with this id, so a friend whose
					// type is not "to" is rewritten as "from".
					database.friendDao.createOrUpdate(friend);
					
					/*
					 * send back subscribed
					 */
					Presence subscribed = new Presence(Presence.Type.subscribed);
					subscribed.setTo(friend.getUsername());
					XmppConnectionManager.getInstance().getConnection().sendStanza(subscribed);
					
					NotificationCenter.getInstance().postNotification(121, friend);
				}
				
			} catch (SQLException e1) {
				// A database failure skips every later step in either branch, so no subscribed
				// reply is sent if saving the friend fails.
				e1.printStackTrace();
			}
		}
	}
}
