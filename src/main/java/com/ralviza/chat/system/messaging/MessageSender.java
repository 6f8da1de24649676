/*
 * Sends outgoing chat messages and chat events over the shared XMPP connection, and records each
 * message's event code in the database. Every path first checks connection.isReady(). When
 * offline, sendMessage, notifyComposing and sendReadReceipt do nothing, while queueOrSend and
 * resend still store the message as "P". Each outgoing packet reuses the stored msg_id as its
 * stanza id and requests all four message event notifications, so AckListener and later events can
 * find the row again.
 */
package com.ralviza.chat.system.messaging;

import com.ralviza.chat.android.NotificationCenter;
import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.core.XmppConnectionManager;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.Friend;
import org.jivesoftware.smackx.xevent.MessageEventManager;

import java.sql.SQLException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;

/**
 * Class ini digunakan untuk mengirim pesan dan notifikasi event melalui Smack.
 */
public class MessageSender {	
	
	private static final String TAG = MessageSender.class.getName();	
	/**
	 * This is the single shared instance. The database passed on the first getInstance call is
	 * kept, and arguments on later calls are ignored.
	 */
	private static MessageSender sInstance = null;		
	/**
	 * Each send overwrites this field, so it holds only the most recently created chat.
	 */
	Chat chat;	
	XmppConnectionManager connection;
	ChatManager chatManager;
	DatabaseHelper database;
	MessageEventManager eventManager;
	
	private MessageSender(DatabaseHelper database){
		this.connection = XmppConnectionManager.getInstance();
		this.database = database;
		// Both managers are bound to the connection object that is current when the instance is
		// built.
		this.chatManager = ChatManager.getInstanceFor(this.connection.getConnection());
		this.eventManager = MessageEventManager.getInstanceFor(this.connection.getConnection());
	}
	
	public static MessageSender getInstance(DatabaseHelper database){
		if(sInstance == null){
			sInstance = new MessageSender(database);
		}
		return sInstance;
	}
	
	/**
	 * Digunakan untuk kirim pesan (Instant).
	 * @param message
	 */
	public void sendMessage(ChatMessage message) {		
		if(connection.isReady()){		
			
			// For an outgoing message, the from field names the conversation partner; its username
			// is both the chat target and the To address.
			chat = chatManager.createChat(message.getFrom().getUsername(), new SendChatListener(this));	
			
			try {
				Message msg = new Message();
				msg.setStanzaId(message.getMsg_id());
				msg.setType(Message.Type.chat);
				msg.setBody(message.getText());
				msg.setTo(message.getFrom().getUsername());
				
				MessageEventManager.addNotificationsRequests(msg, true, true, true, true);
				
				chat.sendMessage(msg);			
				chat.close();

				// "S" is set only after sendMessage returns without throwing. The row is updated,
				// not created, so it must already exist.
				message.setEvent("S");			
				database.chatMessageDao.update(message);
				
				/*
				 * report to UI
				 */
				NotificationCenter.getInstance().postNotification(117, message);
			} catch (SQLException e1) {
				e1.printStackTrace();
			} catch (SmackException.NotConnectedException e1) {
				e1.printStackTrace();
			}
		}
	}
	/**
	 * Digunakan untuk memberikan notifikasi bahwa anda sedang mengetik sesuatu.
	 * @param friend
	 */
	public void notifyComposing(Friend friend) {
		
		if(connection.isReady()){
			try {				
				eventManager.sendComposingNotification(friend.getUsername(), "");
			} catch (SmackException.NotConnectedException e1) {
				e1.printStackTrace();
			}	
		}
		
	}
	/**
	 * Digunakan untuk memasukan pesan ke queue. apabila offline.
	 * @param message
	 */
	public void queueOrSend(ChatMessage message) {
		if(connection.isReady()){

			chat = chatManager.createChat(message.getFrom().getUsername(), new QueueChatListener(this));
			try {
				Message msg = new Message();
				msg.setStanzaId(message.getMsg_id());
				msg.setType(Message.Type.chat);
				msg.setBody(message.getText());
				msg.setTo(message.getFrom().getUsername());				
				
				MessageEventManager.addNotificationsRequests(msg, true, true, true, true);				
				
				// The row is created as "P" and posted with 114 before sending, so it is stored
				// even if the send throws. AckListener later changes it to "S" when a stanza with
				// this id reaches it.
				message.setEvent("P");				
				database.chatMessageDao.create(message);
				
				/*
				 * report to UI
				 */
				NotificationCenter.getInstance().postNotification(114, message);
				
				chat.sendMessage(msg);
				chat.close();
			
				
			} catch (SQLException e1) {
				e1.printStackTrace();
			} catch (SmackException.NotConnectedException e1) {
				e1.printStackTrace();
			}			
		}else{
			/*
			 * insert to queue or set on pending.
			 * put in a queue. and set on pending
			 */
			try {
				// Offline, the row is stored as "P" and announced, but no packet is sent; resend
				// can push it later because resend updates an existing row.
				message.setEvent("P");				
				database.chatMessageDao.create(message);
				
				/*
				 * report to UI
				 */
				NotificationCenter.getInstance().postNotification(114, message);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}				
	}

	/**
	 * Digunakan untuk mengirim ulang pesan.
	 * @param message
	 */
	public void resend(ChatMessage message){
		if(connection.isReady()){

			chat = chatManager.createChat(message.getFrom().getUsername(), new ResendChatListener(this));
			try {
				Message msg = new Message();
				msg.setStanzaId(message.getMsg_id());
				msg.setType(Message.Type.chat);
				msg.setBody(message.getText());
				msg.setTo(message.getFrom().getUsername());
				
				MessageEventManager.addNotificationsRequests(msg, true, true, true, true);			
				
				// Unlike queueOrSend, this updates rather than creates and posts no UI
				// notification, so the message must already be stored.
				message.setEvent("P");			
				database.chatMessageDao.update(message);
				
				chat.sendMessage(msg);			
				chat.close();
			} catch (SQLException e1) {
				e1.printStackTrace();
			} catch (SmackException.NotConnectedException e1) {
				e1.printStackTrace();
			}			
		}else{
			/*
			 * insert to queue or set pending.
			 */
			try {
				message.setEvent("P");				
				database.chatMessageDao.update(message);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}				
	}
	
	public void sendReadReceipt(ChatMessage message){
		if(connection.isReady()){
			/*
			 * call displayed
			 */
			try {
				// The displayed event goes to the message's sender with its original id; "RR" is
				// stored and 116 is posted only if that send succeeded.
				eventManager.sendDisplayedNotification(message.getFrom().getUsername(), message.getMsg_id());
				
				message.setEvent("RR");
				database.chatMessageDao.update(message);
			
				/*
				 * so the ui can update the displayed event
				 */
				NotificationCenter.getInstance().postNotification(116, message);
				
			} catch (SmackException.NotConnectedException e1) {
				e1.printStackTrace();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
	}
}
