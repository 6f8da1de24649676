/*
 * Takes a username typed by hand or scanned and submits it. onCreate wires the scan, add and
 * cancel buttons to listener classes that each receive this activity. A scan result comes back
 * through onActivityResult and lands in the same username field the user can type into.
 */
package com.ralviza.chat.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.ralviza.chat.R;
import com.ralviza.chat.db.DatabaseHelper;

/**
 * Adds a friend by username, typed in or read from a QR code.
 */
public class ActivityAddFriend extends AppCompatActivity {

    /**
     * Filled either by typing or by a scan result in onActivityResult.
     */
    EditText usernameEdit;
    // The same field as usernameEdit: ClearSearchRunnable empties it once the friend is added.
    EditText searchInput;
    View progressView;
    /**
     * The base context, which is also the context given to DatabaseHelper.
     */
    Context context;
    DatabaseHelper database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        context = getBaseContext();
        database = new DatabaseHelper(context);
        usernameEdit = findViewById(R.id.edt_username);
        searchInput = usernameEdit;
        progressView = findViewById(R.id.progress_add_friend);
        findViewById(R.id.btn_scan).setOnClickListener(new QrScanClickListener(this));
        findViewById(R.id.btn_add).setOnClickListener(new AddFriendSubmitListener(this));
        findViewById(R.id.btn_cancel).setOnClickListener(new AddFriendCancelListener(this));
    }

    /**
     * QrScanClickListener asks for the scan with request code 11; the scanned text is the
     * username.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, or a result for any other request code, leaves the field unchanged.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            // The scanned text replaces whatever was typed before.
            usernameEdit.setText(data.getStringExtra("SCAN_RESULT"));
        }
    }
}
