/*
 * Only when an account is stored, this receiver schedules reminders and starts ChatService; with
 * no account it does nothing.
 */
package com.ralviza.chat.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralviza.chat.mapper.AccountUtils;
import com.ralviza.chat.system.alarm.ReminderScheduler;

public class ServiceStart extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AccountUtils.getFirstAccount(context) != null) {
            ReminderScheduler.schedule(context);
            context.startService(new Intent(context, ChatService.class));
        }
    }
}
