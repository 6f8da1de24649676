package com.ralviza.chat.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviza.chat.R;
import com.ralviza.chat.db.SessionState;
import com.ralviza.chat.mapper.QrCodeGenerator;

/**
 * Shows the signed-in user's own id (the NIM, which is the account's username) as a QR code for a
 * friend to scan, with a button that copies it. Needs no extras.
 */
public class ActivityQRCode extends Activity {

    String nim;
    ImageView qrImage;
    TextView nimText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        nim = SessionState.username;
        qrImage = findViewById(R.id.qrcode_image);
        nimText = findViewById(R.id.qrcode_nim);
        qrImage.setImageBitmap(QrCodeGenerator.createQrBitmap(nim));
        nimText.setText(nim);
        findViewById(R.id.qrcode_copy).setOnClickListener(new QRCodeCopyListener(this));
        findViewById(R.id.qrcode_close).setOnClickListener(new QRCodeCloseListener(this));
    }
}
