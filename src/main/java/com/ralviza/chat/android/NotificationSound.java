/*
 * Plays the notification sound chosen in NotificationPrefs, only when more than 1000 ms have
 * passed since the last play. A stored value of "default" selects the system's default
 * notification sound; any other value is used as the ringtone URI. A ringtone that cannot be
 * resolved is skipped without updating the static lastPlayed timestamp.
 */
package com.ralviza.chat.android;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.ralviza.chat.db.NotificationPrefs;

public class NotificationSound {

     private static long lastPlayed = 0l;

	 public static void playNotificationSound(Context context){
		 Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		 
		 Ringtone r;
		 if(NotificationPrefs.getRingtoneUri(context).toString().equals("default")){
		    r = RingtoneManager.getRingtone(context, defaultSoundUri);
         }
	     else{
	    	r = RingtoneManager.getRingtone(context, NotificationPrefs.getRingtoneUri(context));
	     }
         
	     if(r != null && System.currentTimeMillis() - lastPlayed > 1000l){
	         lastPlayed = System.currentTimeMillis();
	         r.play();
	     }
	 }
}
