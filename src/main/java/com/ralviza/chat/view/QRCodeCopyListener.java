/*
 * Copies the QR screen's nim value to the clipboard and confirms the copy with a long toast.
 */
package com.ralviza.chat.view;

import android.view.View;
import android.widget.Toast;

import com.ralviza.chat.R;
import com.ralviza.util.ClipboardUtils;

class QRCodeCopyListener
    implements android.view.View.OnClickListener
{

    final ActivityQRCode activity;

    QRCodeCopyListener(ActivityQRCode activityqrcode)
    {
        activity = activityqrcode;
    }

    public void onClick(View view)
    {
        ClipboardUtils.copy(activity.getBaseContext(), activity.nim);
        Toast.makeText(activity.getBaseContext(), activity.getString(R.string.qrcode_clipboard), Toast.LENGTH_LONG).show();
    }
}
