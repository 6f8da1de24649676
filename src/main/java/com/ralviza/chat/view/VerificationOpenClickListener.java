package com.ralviza.chat.view;

import android.content.Intent;
import android.view.View;

class VerificationOpenClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		Intent verification = new Intent(daftar.getBaseContext(), ActivityVerifikasi.class);
		daftar.startActivity(verification);
		// The registration screen finishes, so going back from verification does not return to it.
		daftar.finish();
	}

	final ActivityDaftar daftar;

	VerificationOpenClickListener(ActivityDaftar daftar) {
		this.daftar = daftar;
	}
}
