/*
 * Keeps the login username, the email, the user's own profile and the presence in one private
 * preferences file, which every method opens by the same name. saveProfile copies vCard fields
 * under "f_" keys, and loadProfileFriend reads the same keys back into a Friend, so the two key
 * lists must stay in step. Writes use apply, which updates memory at once and writes to disk in
 * the background.
 */
package com.ralviza.chat.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.system.AvatarStore;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

/**
 * Static accessors over the private "login_pref" file.
 */
public class UserPrefs {
	
	public static String getUsername(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);		
		return prefs.getString("username", "");		
	}
	
	public static void setUsername(Context context, String username) {
		SharedPreferences prefs = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("username", username);
		editor.apply();		
	}
	
	public static String getEmail(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);		
		return prefs.getString("email", "");		
	}
	
	public static void setEmail(Context context, String email) {
		SharedPreferences prefs = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("email", email);
		editor.apply();			
	}
	
	public static void saveProfile(Context context, VCard vCard) {
		SharedPreferences prefs = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The avatar is stored only when the vCard carries an avatar hash. It is filed under
		// SessionState.username, which must already be set.
		if (vCard.getAvatarHash() != null) {
			AvatarStore.getInstance(context).saveAvatar(SessionState.username, vCard.getAvatar());			
		}		
		// The profile's username comes from SessionState, not from the vCard.
		editor.putString("f_username", SessionState.username);
		editor.putString("f_name", vCard.getFirstName());
		// STATUS, GENDER, BDAY, FAKULTY and DEPARTMENT are custom vCard fields, read by name.
		editor.putString("f_status", vCard.getField("STATUS"));
		editor.putString("f_gender", vCard.getField("GENDER"));
		editor.putString("f_bday", vCard.getField("BDAY"));
		editor.putString("f_fakulty", vCard.getField("FAKULTY"));
		editor.putString("f_department", vCard.getField("DEPARTMENT"));
		editor.putString("f_email", vCard.getEmailHome());
		editor.putString("f_pichash", vCard.getAvatarHash());
		editor.apply();
	}
	
	public static Friend loadProfileFriend(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
		Friend friend = new Friend();		
		// When no profile has been saved, the username falls back to the login username, which is
		// itself "" if unset.
		friend.setUsername(prefs.getString("f_username", getUsername(context)));
		friend.setName(prefs.getString("f_name", ""));
		friend.setStatus(prefs.getString("f_status", ""));
		friend.setGender(prefs.getString("f_gender", ""));
		friend.setBday(prefs.getString("f_bday", ""));
		friend.setFakulty(prefs.getString("f_fakulty", ""));
		friend.setDepartment(prefs.getString("f_department", ""));
		friend.setEmail(prefs.getString("f_email", ""));
		// The picture hash defaults to null, while every other field defaults to the empty string.
		friend.setPic_hash(prefs.getString("f_pichash", null));
		return friend;
	}
	
	public static String getPresence(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
		// Defaults to "available", the same spelling as PresenceStatus.available.
		return prefs.getString("presence", "available");
	}
	
}
