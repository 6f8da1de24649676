/*
 * Every answer first hides the progress view and then shows a toast. HttpRequest may call back on
 * the thread that ran the request, so each UI change is posted with runOnUiThread. Runnables
 * posted from one thread run in the order they were posted.
 */
package com.ralviza.chat.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralviza.chat.R;
import com.ralviza.chat.entity.LoginRequest;
import com.ralviza.http.HttpRequest;
import com.ralviza.http.ResultCallback;

/**
 * Verifies a sign-up with the code the backend mailed, or asks for the code again. Both listeners
 * build request with this activity as its callback; isVerification tells which request
 * answered. A successful verification opens the login screen.
 */
public class ActivityVerifikasi extends AppCompatActivity implements ResultCallback<LoginRequest> {
    Context appContext;
    EditText usernameEdit;
    EditText codeEdit;
    LinearLayout progressLayout;
    HttpRequest<LoginRequest> request;
    /**
     * true for a verification request, false for a resend.
     */
    boolean isVerification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifikasi);
        appContext = getApplicationContext();
        usernameEdit = findViewById(R.id.verification_username);
        codeEdit = findViewById(R.id.verification_code);
        progressLayout = findViewById(R.id.verification_progress);
        findViewById(R.id.verification_submit).setOnClickListener(new VerifyCodeListener(this));
        findViewById(R.id.verification_resend).setOnClickListener(new ResendCodeListener(this));
    }

    /**
     * Posted rather than run directly, so it may be called from any thread, including a
     * listener's.
     */
    void showProgress() {
        runOnUiThread(new ShowProgressRunnable(this));
    }

    @Override
    public void onSuccess(LoginRequest result) {
        runOnUiThread(new HideProgressRunnable(this));
        // Boolean.TRUE.equals treats a null success flag as failure, so an answer without that
        // field shows the error toast.
        if (Boolean.TRUE.equals(result.getSuccess())) {
            runOnUiThread(new VerifikasiRequestToastRunnable(this, result));
            // A successful resend only shows the toast and stays here; a successful verification
            // also opens the login screen.
            if (isVerification) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(appContext, ActivityLogin.class));
                        // finish() removes this screen from the back stack, so Back from the login
                        // screen does not return here.
                        finish();
                    }
                });
            }
        } else {
            runOnUiThread(new VerifikasiErrorToastRunnable(this, result));
        }
    }

    @Override
    public void onError(String error) {
        runOnUiThread(new HideProgressRunnable(this));
        runOnUiThread(new ToastStringRunnable(this, error));
    }
}
