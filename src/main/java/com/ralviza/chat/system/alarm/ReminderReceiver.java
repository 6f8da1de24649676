/*
 * Restarts the chat service when the reminder alarm fires, but only when an account has been set
 * up.
 */
package com.ralviza.chat.system.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralviza.chat.mapper.AccountUtils;
import com.ralviza.chat.system.ChatService;

/**
 * Started by the repeating alarm of ReminderScheduler. It starts ChatService again, which does
 * nothing when the service is already running, as long as an account exists.
 */
public class ReminderReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no account there is nothing to connect, so the alarm is ignored.
		if (AccountUtils.getFirstAccount(context) != null) {
			context.startService(new Intent(context, ChatService.class));
		}
	}
}
