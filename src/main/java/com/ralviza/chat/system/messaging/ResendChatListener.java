/*
 * MessageSender.resend attaches this chat listener; its handler is empty, so replies on that chat
 * are not processed here.
 */
package com.ralviza.chat.system.messaging;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;

class ResendChatListener implements ChatMessageListener{
	final MessageSender owner;
	
	ResendChatListener(MessageSender owner){
		this.owner = owner;
	}

	@Override
	public void processMessage(Chat chat, Message message) {
		
	}	
}
