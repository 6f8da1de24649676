/*
 * Pairs a friend with their latest chat message, an unread count and a typing flag, and makes such
 * rows sortable by message date.
 */
package com.ralviza.chat.entity;

import java.util.Calendar;

public class ChatList implements Comparable<ChatList>{
	
	private  Friend friend;
	private  ChatMessage chatMessage;
	private int new_message_count = 0;
	
	private boolean typing = false;

	
	public ChatList(){

	}
	
	public ChatList(Friend f, ChatMessage msg, int count) {
		this.friend = f;
		this.chatMessage = msg;
		this.new_message_count = count;
		typing = false;
	}
	
	

	/**
	 * The arguments are swapped so later dates sort first: with this message at 2000 ms and the
	 * other at 1000, Long.compare(1000, 2000) is negative and this row comes first. Both rows need
	 * a message with a non-null date.
	 */
	@Override
	public int compareTo(ChatList another) {
		// newest message first
		Calendar thisdate = Calendar.getInstance();
		thisdate.setTime(this.chatMessage.getDate());
		
		Calendar anotherdate = Calendar.getInstance();
		anotherdate.setTime(another.getChatMessage().getDate());
		
		return Long.compare(anotherdate.getTimeInMillis(),
			thisdate.getTimeInMillis());
		
	}


	public ChatMessage getChatMessage() {
		return chatMessage;
	}


	public Friend getFriend() {
		return friend;
	}


	public int getNew_message_count() {
		return new_message_count;
	}


	public boolean isTyping() {
		return typing;
	}


	public void setChatMessage(ChatMessage cm) {
		this.chatMessage = cm;
	}


	public void setFriend(Friend friend) {
		this.friend = friend;
	}


	public void setNew_message_count(int new_message_count) {
		this.new_message_count = new_message_count;
	}


	public void setTyping(boolean typing) {
		this.typing = typing;
	}
	

	
	
}
