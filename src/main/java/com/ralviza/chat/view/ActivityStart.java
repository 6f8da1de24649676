/*
 * Inflates the start layout and gives its three views listener objects that each receive this
 * activity, so every decision about where to go next is made in those listeners.
 */
package com.ralviza.chat.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ralviza.chat.R;

/**
 * First screen without an account: login, or continue the sign-up (registration, or verification
 * when a sign-up email is stored; StartContinueListener decides).
 */
public class ActivityStart extends AppCompatActivity {
    Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // The application context is kept rather than the activity, so holding appContext does not
        // keep this screen alive.
        appContext = getApplicationContext();
        findViewById(R.id.start_login).setOnClickListener(new StartLoginListener(this));
        findViewById(R.id.start_continue).setOnClickListener(new StartContinueListener(this));
        findViewById(R.id.start_header).setOnClickListener(new StartNoOpListener(this));
    }
}
