/*
 * Handles an acknowledging stanza by finding the stored message whose msg_id equals the stanza id
 * and marking it "S". It then posts code 117, the same code MessageSender posts after a send, so
 * both paths update the UI the same way.
 */
package com.ralviza.chat.system.messaging;

import com.ralviza.chat.android.NotificationCenter;
import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.entity.ChatMessage;

import java.sql.SQLException;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Stanza;

public class AckListener implements PacketListener{
	DatabaseHelper database;
	
	public AckListener(DatabaseHelper database){
		this.database = database;
	}
	
	@Override
	public void processPacket(Stanza packet) {
		
		try {
			ChatMessage chat = database.chatMessageDao.queryBuilder().where().like("msg_id", packet.getStanzaId()).queryForFirst();
			if(chat!=null){
				// Events "D" and "R" are left as they are, so a late acknowledgement does not
				// overwrite them with "S".
				if(chat.getEvent().equals("D") || chat.getEvent().equals("R")){
					// ignore
				}else{
					chat.setEvent("S");
					
					database.chatMessageDao.update(chat);
					
					// report the sent event
					NotificationCenter.getInstance().postNotification(117, chat);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}	
}
