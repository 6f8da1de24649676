/*
 * MessageSender.sendMessage attaches this chat listener; its handler is empty, so replies on that
 * chat are not processed here.
 */
package com.ralviza.chat.system.messaging;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;

class SendChatListener implements ChatMessageListener{
	final MessageSender owner;
	
	SendChatListener(MessageSender owner){
		this.owner = owner;
	}
	@Override
	public void processMessage(Chat chat, Message message) {
		
	}	
}
