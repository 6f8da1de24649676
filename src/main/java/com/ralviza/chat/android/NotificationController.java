/*
 * Turns chat events from NotificationCenter into system notifications. When first created, the
 * singleton registers for ids 151 to 154, 111, 121 and 123. It keeps NotifMessageItem entries per
 * sender with an unread count and a NotifFriendItem per friend request, and it tracks whether a
 * chat is open, with whom, and whether message notifications are paused. Every message
 * notification is posted under tag MESSAGE and every friend request under tag FRIEND, both with
 * the same numeric id. Each new notify therefore replaces the previous notification of its kind,
 * and one cancel clears it.
 */
package com.ralviza.chat.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.ralviza.chat.R;
import com.ralviza.chat.entity.ChatMessage;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.entity.NotifFriendItem;
import com.ralviza.chat.entity.NotifMessageItem;
import com.ralviza.chat.entity.message.ContentFile;
import com.ralviza.chat.mapper.AccountUtils;
import com.ralviza.chat.mapper.FileTypes;
import com.ralviza.chat.mapper.MessageUtils;
import com.ralviza.chat.mapper.RandomUtils;
import com.ralviza.chat.system.AvatarStore;
import com.ralviza.chat.view.ActivityChat;
import com.ralviza.chat.view.ActivityStart;
import com.ralviza.chat.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class NotificationController implements NotificationObserver{

	NotificationManager notificationManager;
	private static NotificationController instance = null;
	
	/**
	 * Set by 151 and cleared by 152. While set, messages from openFriend raise neither a
	 * notification nor a sound.
	 */
	private boolean chatOpen = false;
	private Friend openFriend = null;
	/**
	 * Set by 153 and cleared by 154; while set, onMessageReceived posts nothing.
	 */
	private boolean notificationsPaused = false;
	
	/**
	 * onMessageReceived keeps one entry per sender username, because it increments a matching
	 * entry instead of adding a second one.
	 */
	List<NotifMessageItem> messageItems;
	List<NotifFriendItem> friendItems;

	private NotificationController() {
		messageItems = new ArrayList<>();
		friendItems = new ArrayList<>();
		notificationManager = (NotificationManager) ApplicationLoader.context.getSystemService(Context.NOTIFICATION_SERVICE);
		registerObservers();
	}

	public static NotificationController getInstance() {
		if(instance == null)
			instance = new NotificationController();
		return instance;
	}

	private void registerObservers() {
		NotificationCenter.getInstance().addObserver(this, 151);
		NotificationCenter.getInstance().addObserver(this, 152);
		NotificationCenter.getInstance().addObserver(this, 153);
		NotificationCenter.getInstance().addObserver(this, 154);
		NotificationCenter.getInstance().addObserver(this, 111);
		NotificationCenter.getInstance().addObserver(this, 121);
		NotificationCenter.getInstance().addObserver(this, 123);
	}
	
	/**
	 * With exactly one pending request, the notification shows that friend's normalized username
	 * and opens MainActivity with an id extra. With more than one, it shows the request count and
	 * opens ActivityStart. The item's random id is the PendingIntent request code, and
	 * FLAG_UPDATE_CURRENT refreshes the extras of a matching existing intent.
	 */
	public synchronized Notification buildFriendNotification(NotifFriendItem item){
		String title = "";
		String message = "";
		
		title = "Permintaan teman";
		message = AccountUtils.normalizeUsername(item.getFrom().getUsername());
		
		Notification notif;
		if(friendItems.size() == 1){
    		Intent intent = new Intent(ApplicationLoader.context, MainActivity.class);
    		intent.putExtra("id", "76123");
    		PendingIntent pendingIntent = PendingIntent.getActivity(ApplicationLoader.context, item.getId_ran(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    		
    		notif = new NotificationCompat.Builder(ApplicationLoader.context)
			    .setAutoCancel(true)
			    .setLargeIcon(AvatarStore.getAddUserIcon())
			    .setSmallIcon(R.mipmap.ic_launcher)
			    .setContentTitle(title)
			    .setContentText(message)
			    .setContentIntent(pendingIntent)
			    .build();
    	}
    	else{
    		Intent intent = new Intent(ApplicationLoader.context, ActivityStart.class);
    		
    		PendingIntent pendingIntent = PendingIntent.getActivity(ApplicationLoader.context, item.getId_ran(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    		
    		notif = new NotificationCompat.Builder(ApplicationLoader.context)
			    .setAutoCancel(true)
			    .setLargeIcon(AvatarStore.getAddUserIcon())
			    .setSmallIcon(R.mipmap.ic_launcher)
			    .setContentTitle(title)
			    .setContentText(friendItems.size()+" new friend request")
			    .setContentIntent(pendingIntent)
			    .build();
    	}
    	
    	return notif;
	}
	
	/**
	 * Builds the shared MESSAGE notification. With one sender pending, it shows a preview chosen
	 * by message type, or the unread count once that sender has more than one message. It is
	 * titled with the friend's name, or the normalized username when the name is empty, and it
	 * opens that chat, with the stored avatar or the default one. With several senders pending, it
	 * shows only the sender count and opens ActivityStart.
	 */
	public synchronized Notification buildMessageNotification(NotifMessageItem item, ChatMessage message){
		String title = "";
		String msg = "";
		Bitmap bitmap = null;
		String body = message.getText();
		bitmap = AvatarStore.loadAvatar(item.getFrom().getUsername());
		
		Notification notif;
		
		if(messageItems.size() == 1){
			if(MessageUtils.getMessageType(body).equals("T")){
	    		// Removes literal backslash-n pairs, then shortens any text over 25 characters to
	    		// its first 22 plus an ellipsis, so a 30-character text becomes 25 characters.
	    		msg =  body.replace("\\n", "");
	    		if(msg.length()> 25)
	    			msg = msg.substring(0, 22) + "...";
	    	}
	    	else if(MessageUtils.getMessageType(body).equals("LAY")){
	    		msg = "LAAYYY.!";
	    	}
	    	else if(MessageUtils.getMessageType(body).equals("L")){
	    		msg =  "Location message";
	    	}
	    	else if(MessageUtils.getMessageType(body).equals("F")){
	    		// File messages are also reclassified: the passed ChatMessage gets type P, A, V or
	    		// F from the category of the file URL, so the caller's message object is changed.
	    		ContentFile file = MessageUtils.parseFile(body);
	    		file.setDownloaded(false);
	    		file.setProgress(0.0f);
	    		file.setLocalname("");
	 	       
	    		String category = FileTypes.getFileCategory(file.getUrl());
	    		if(category.equals("PICTURE")){
	    			msg = "Picture message";
	    			message.setType("P");
	    		}
	    		else if(category.equals("AUDIO")){
	    			msg = "Audio message";
	    			message.setType("A");
	    		}
	    		else if(category.equals("VIDEO")){
	    			msg = "Video message";
	    			message.setType("V");
	    		}
	    		else{
	    			msg = "File message";
	    			message.setType("F");
	    		}
	    	}
	    	else if(MessageUtils.getMessageType(body).equals("I")){
	    		msg = "Info message";
	    	}
	    	else if(body.startsWith(":meme")){
	    		msg = "Meme emoticon";
	    	}

	    	Intent intent = new Intent(ApplicationLoader.context, ActivityChat.class);
	    	intent.putExtra("id", item.getFrom().getUsername());
	    	// Using the item's random id as the request code gives each sender item its own
	    	// PendingIntent instead of one shared by all chats.
	    	PendingIntent pendingIntent = PendingIntent.getActivity(ApplicationLoader.context, item.getId_ran(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
	    	if(StringUtils.isNullOrEmpty(item.getFrom().getName()))
	    		title = AccountUtils.normalizeUsername(item.getFrom().getUsername());
	    	else title = item.getFrom().getName();
	    	
	    	// For example, a second message from the same sender makes the count 2, and the text
	    	// becomes "2 new message" instead of the preview.
	    	if(item.getCount() > 1){
	    		if(bitmap != null){
	    			notif = new NotificationCompat.Builder(ApplicationLoader.context)
		    			.setAutoCancel(true)
		    			.setLargeIcon(bitmap)
		    			.setSmallIcon(R.mipmap.ic_launcher)
		    			.setContentTitle(title)
		    			.setContentText(item.getCount()+" new message")
		    			.setContentIntent(pendingIntent)
		    			.build();
	    		}
	    		else{
	    			notif = new NotificationCompat.Builder(ApplicationLoader.context)
		    			.setAutoCancel(true)
		    			.setLargeIcon(AvatarStore.getDefaultAvatar())
		    			.setSmallIcon(R.mipmap.ic_launcher)
		    			.setContentTitle(title)
		    			.setContentText(item.getCount()+" new message")
		    			.setContentIntent(pendingIntent)
		    			.build();
	    		}
	    	}
	    	else{
	    		if(bitmap != null){
	    			notif = new NotificationCompat.Builder(ApplicationLoader.context)
			    	    .setAutoCancel(true)
			    	    .setLargeIcon(bitmap)
			    	    .setSmallIcon(R.mipmap.ic_launcher)
			    	    .setContentTitle(title)
			    	    .setContentText(msg)
			    	    .setContentIntent(pendingIntent)
			    	    .build();
	    		}
	    	    else{
	    	    	notif = new NotificationCompat.Builder(ApplicationLoader.context)
		    	    .setAutoCancel(true)
		    	    .setLargeIcon(AvatarStore.getDefaultAvatar())
		    	    .setSmallIcon(R.mipmap.ic_launcher)
		    	    .setContentTitle(title)
		    	    .setContentText(msg)
		    	    .setContentIntent(pendingIntent)
		    	    .build();
	    	    }
	    	}
			
		}
		else{
			// Two or more senders pending, for example messages from A and then from B: the text
			// becomes "2 new message", counting senders rather than messages.
			Intent intent = new Intent(ApplicationLoader.context, ActivityStart.class);
    		PendingIntent pendingIntent = PendingIntent.getActivity(ApplicationLoader.context, item.getId_ran(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    		
    		notif = new NotificationCompat.Builder(ApplicationLoader.context)
			    .setAutoCancel(true)
			    .setLargeIcon(AvatarStore.getDefaultAvatar())
			    .setSmallIcon(R.mipmap.ic_launcher)
			    .setContentTitle("You have new message")
			    .setContentText(messageItems.size()+" new message")
			    .setContentIntent(pendingIntent)
			    .build();
		}
		
		return notif;
	}
	
	@Override
	public void onNotification(int id, Object... args) {
		// If the opened friend has a pending item, it is removed and the message notification is
		// cancelled. Otherwise the notifications stay.
		if(id == 151){
			chatOpen = true;
			// args[0] must be the Friend whose chat opened; it is kept for the sender checks in
			// onMessageReceived and for the sound check below.
			openFriend = (Friend) args[0];
			
			// Stops at the first match. The shared MESSAGE notification is cancelled as a whole,
			// while other senders' items stay in the list.
			for(int i = 0; i < messageItems.size() ; i++){
				NotifMessageItem item = messageItems.get(i);
				if(item.getFrom().getUsername().equals(openFriend.getUsername())){
					messageItems.remove(i);
					notificationManager.cancel("MESSAGE", 12312312);
					return;
				}
			}
		}
		else if(id == 152){
			// Marks the chat closed, so the next message from that friend is notified again.
			chatOpen = false;
			openFriend = null;
		}
		else if(id == 153){
			// Cancels the message notification, clears pending message items and pauses message
			// notifications until 154 arrives.
			notificationManager.cancel("MESSAGE", 12312312);
			messageItems.clear();
			notificationsPaused = true;
		}
		else if(id == 154){
			notificationsPaused = false;
		}
		else if(id == 111){
			// args[0] must be a ChatMessage. The sound plays unless the chat open at that moment
			// is with the message's sender; this check does not consider the pause flag or whether
			// a notification was posted.
			onMessageReceived((ChatMessage) args[0]);
			
			if(!chatOpen || !(openFriend.getUsername().equals(((ChatMessage)args[0]).getFrom().getUsername())) )
				NotificationSound.playNotificationSound(ApplicationLoader.context);

		}
		else if(id == 121){
			onFriendRequest((Friend)args[0]);
		}
		else if(id == 123){
			// Drops the first pending request from that friend; only the list entry is removed,
			// and the FRIEND notification already shown stays as it is.
			Friend from = (Friend) args[0];
			
			for(int i = 0; i < friendItems.size() ; i++){
				NotifFriendItem item = friendItems.get(i);
				if(item.getFrom().getUsername().equals(from.getUsername())){
					friendItems.remove(i);
					return;
				}
			}
		}
	}
	
	/**
	 * Does nothing while the chat with this sender is open or while notifications are paused.
	 * Otherwise, a sender already pending has its count raised, and a new sender gets an item with
	 * count 1 and a random request id. In both cases the MESSAGE notification is rebuilt from that
	 * item and this message.
	 */
	public void onMessageReceived(ChatMessage message){
		if(!chatOpen || !message.getFrom().getUsername().equals(openFriend.getUsername())){
			if(!notificationsPaused){
				boolean isPresent = false;
				
				for(NotifMessageItem item : messageItems){
					if(item.getFrom().getUsername().equals(message.getFrom().getUsername())){
						item.setCount(item.getCount() + 1);
						notificationManager.notify("MESSAGE", 12312312, buildMessageNotification(item, message));
						isPresent = true;
						break;
					}
				}
				if(!isPresent){
					// The new item is added before building, so messageItems.size() already counts
					// this sender when the single-sender or summary layout is chosen.
					messageItems.add(new NotifMessageItem(message.getFrom(), 1, RandomUtils.randomInt()));
					notificationManager.notify("MESSAGE", 12312312, buildMessageNotification(messageItems.get(messageItems.size() -1 ), message));
				}
			}
		}
	}
	
	/**
	 * Each request is appended even if the same friend already has one pending. The FRIEND
	 * notification is then rebuilt from the newest item, and the list size decides between the
	 * single and summary layouts.
	 */
	public void onFriendRequest(Friend from){
		friendItems.add(new NotifFriendItem(from, RandomUtils.randomInt()));
		notificationManager.notify("FRIEND", 12312312, buildFriendNotification(friendItems.get(friendItems.size() -1 )));
	}
}
