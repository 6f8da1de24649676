/*
 * Launches a scan activity through the com.ralviza.chat.SCAN action in QR code mode; the result
 * comes back to ActivityAddFriend's onActivityResult with request code 11.
 */
package com.ralviza.chat.view;

import android.content.Intent;
import android.view.View;

class QrScanClickListener implements View.OnClickListener {

    final ActivityAddFriend activity;

    QrScanClickListener(ActivityAddFriend activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent("com.ralviza.chat.SCAN");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        activity.startActivityForResult(intent, 11);
    }
}
