package com.ralviza.chat.view;

import android.content.Intent;
import android.view.View;

class DetailClickListener implements View.OnClickListener {

	final ActivityChat chat;

	DetailClickListener(ActivityChat chat) {
		this.chat = chat;
	}

	@Override
	public void onClick(View v) {
		// Opens the chat partner's profile, passing the username as the "id" extra.
		Intent profile = new Intent(chat.context, ActivityProfile.class);
		profile.putExtra("id", chat.friend.getUsername());
		chat.startActivity(profile);
	}

}
