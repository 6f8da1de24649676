/*
 * Reads notification settings from the app's default shared preferences, using keys taken from
 * string resources. Vibration defaults to on, and the ringtone defaults to the Uri parsed from the
 * text "default".
 */
package com.ralviza.chat.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ralviza.chat.R;

public class NotificationPrefs {
	public static boolean isVibrateEnabled(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
		return prefs.getBoolean(context.getString(R.string.key_vibra_setting), true);
	}
	
	public static Uri getRingtoneUri(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
		return Uri.parse(prefs.getString(context.getString(R.string.key_ringtone_setting), "default"));
	}
}
