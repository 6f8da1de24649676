/*
 * Schedules a wake-up alarm that broadcasts to ReminderReceiver every five minutes, starting at
 * once.
 */
package com.ralviza.chat.system.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class ReminderScheduler {
	public static void schedule(Context context){
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

	
		Intent intent = new Intent(context,ReminderReceiver.class);
		// Request code 1897 with FLAG_UPDATE_CURRENT gives back the same PendingIntent on every
		// call, so calling schedule again replaces the alarm rather than adding a second one.
		PendingIntent pi = PendingIntent.getBroadcast(context,1897, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), 5 * 60 * 1000,pi);
		// 5 * 60 * 1000 -> 5 menit
	}
}
