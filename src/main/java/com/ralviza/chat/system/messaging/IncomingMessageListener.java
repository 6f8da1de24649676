/*
 * Turns an incoming chat message with a non-empty body into a stored ChatMessage marked as
 * received, and creates a Friend for an unknown sender. It then sends a delivered event back to
 * that sender. The type tag in the body decides the stored type, and file messages are stored as a
 * rebuilt file tag. The row must be saved first: if saving fails, the method returns and no
 * receipt is sent.
 */
package com.ralviza.chat.system.messaging;

import android.util.Log;

import com.ralviza.chat.android.ApplicationLoader;
import com.ralviza.chat.android.NotificationCenter;
import com.ralviza.chat.android.VibrationHelper;
import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.entity.message.ContentFile;
import com.ralviza.chat.mapper.AccountUtils;
import com.ralviza.chat.mapper.FileTypes;
import com.ralviza.chat.mapper.MessageUtils;
import org.jivesoftware.smackx.xevent.MessageEventManager;

import java.sql.SQLException;
import java.util.Calendar;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

public class IncomingMessageListener implements ChatMessageListener{
	DatabaseHelper database;
	MessageEventManager eventManager;	
	
	public IncomingMessageListener(DatabaseHelper database, MessageEventManager eventManager){
		this.database = database;
		this.eventManager = eventManager;
	}
	
	@Override
	public void processMessage(Chat chat, Message packet) {
		// Convert to ChatMessage.
		// Save to db
		// Send Delivered Receipt back to Server		
		if(!StringUtils.isNullOrEmpty(packet.getBody())){
			
			ChatMessage message = new ChatMessage();
			message.setReceive(true);
			
			ContentFile file = null;
			
			// Each branch reads the type from the body again; a tag other than "LAY", "T", "F",
			// "I" or "L" leaves the message type unset.
			if(MessageUtils.getMessageType(packet.getBody()).equals("LAY")){
				message.setType("LAY");
				
				/*
				 * Vibrate
				 */
				VibrationHelper.vibrate(ApplicationLoader.context);		
			}else if(MessageUtils.getMessageType(packet.getBody()).equals("T")){
				message.setType("T");
		
			}else if(MessageUtils.getMessageType(packet.getBody()).equals("F")){
				/*
				 * build ContentFile.
				 */
				file = MessageUtils.parseFile(packet.getBody());
				// An incoming file is not yet on the device, so the download state starts empty,
				// and the stored tag carries that state.
				file.setDownloaded(false);
				file.setProgress(0);
				file.setLocalname("");
				
				// The category comes from the file URL; anything other than PICTURE, AUDIO or
				// VIDEO is stored as a generic "F".
				String result = FileTypes.getFileCategory(file.getUrl());		
				
				if(result.equals("PICTURE")){
					message.setType("P");
				}else if(result.equals("AUDIO")){
					message.setType("A");
				}else if(result.equals("VIDEO")){
					message.setType("V");
				}else{
					message.setType("F");
				}
			}else if(MessageUtils.getMessageType(packet.getBody()).equals("I")){
				message.setType("I");
				
			}else if(MessageUtils.getMessageType(packet.getBody()).equals("L")){
				message.setType("L");
				
			}
			
			/*
			 * set default event.
			 */
			message.setEvent("RU");
			// Keeping the stanza id as msg_id ties the row to the sender's id, which the delivered
			// event below also carries.
			message.setMsg_id(packet.getStanzaId());			
			
			if(file!=null)
				message.setText(MessageUtils.toFileTag(file));
			else
				message.setText(packet.getBody());
			
			// set the date
			message.setDate(Calendar.getInstance().getTime());	
			
			Friend friend = null;
			
			try {
				friend = database.friendDao.queryForId(AccountUtils.buildJid(packet.getFrom()));				
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			// A lookup that threw SQLException also reaches this branch, so a new Friend of type
			// "both" is created and announced with code 123.
			if(friend==null){
				// add newly created friend to database.
				friend = new Friend();
				friend.setUsername(AccountUtils.buildJid(packet.getFrom()));
				friend.setType("both");
				
				try {
					database.friendDao.create(friend);
					NotificationCenter.getInstance().postNotification(123, friend);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				
			}
			
			message.setFrom(friend);
			
			
			try {
				database.chatMessageDao.create(message);
			} catch (SQLException e1) {
				e1.printStackTrace();
				return;
			}
			
			/*
			 * send delivered receipt back to server.			
			 */
			try {
				eventManager.sendDeliveredNotification(friend.getUsername(), packet.getStanzaId());
				NotificationCenter.getInstance().postNotification(111, message);
			} catch (SmackException.NotConnectedException e1) {
				e1.printStackTrace();
			}
			Log.e("MessageListener", "Terima pesan:" + message.getText());
		}
	}
	
}
