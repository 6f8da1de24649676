/*
 * Runnable posted by SplashActivity that chooses the next screen. With an account from
 * AccountUtils, it stores the name and password in SessionState and opens MainActivity; otherwise
 * it opens ActivityStart. In both cases it finishes the splash.
 */
package com.ralviza.chat;

import android.accounts.Account;
import android.content.Intent;

import com.ralviza.chat.db.SessionState;
import com.ralviza.chat.mapper.AccountUtils;
import com.ralviza.chat.view.ActivityStart;
import com.ralviza.chat.view.MainActivity;

class SplashNavigator implements Runnable {
	final SplashActivity activity;
	
	SplashNavigator(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// activity.context was set in SplashActivity.onCreate before this runnable was posted.
		Account account = AccountUtils.getFirstAccount(activity.context);
		if (account != null) {
			SessionState.username = account.name;					
			// The stored account password is what fills SessionState.password.
			SessionState.password = AccountUtils.getPassword(activity.context, account.name);
			activity.startActivity(new Intent(activity.context, MainActivity.class));
		} else {
		
			activity.startActivity(new Intent(activity.context, ActivityStart.class));
		}
		
		activity.finish();
	}
}
