/*
 * Closes the QR code screen when clicked.
 */
package com.ralviza.chat.view;

import android.view.View;

class QRCodeCloseListener
    implements android.view.View.OnClickListener
{

    final ActivityQRCode activity;

    QRCodeCloseListener(ActivityQRCode activityqrcode)
    {
        activity = activityqrcode;
    }

    public void onClick(View view)
    {
        activity.finish();
    }
}
