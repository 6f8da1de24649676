/*
 * Asks the server to resend the verification code for the typed username by POSTing it to the
 * resend endpoint, with the activity as the callback. An empty username only shows a toast.
 * isVerification is set to false here, while VerifyCodeListener sets it to true before its own
 * request through the same activity.
 */
package com.ralviza.chat.view;

import android.view.View;
import android.widget.Toast;

import com.ralviza.chat.R;
import com.ralviza.chat.entity.LoginRequest;
import com.ralviza.http.HttpMethod;
import com.ralviza.http.HttpRequest;

class ResendCodeListener implements View.OnClickListener {
    final ActivityVerifikasi verifikasiActivity;

    ResendCodeListener(ActivityVerifikasi verifikasiActivity) {
        this.verifikasiActivity = verifikasiActivity;
    }

    @Override
    public void onClick(View v) {
        // Replaces the request on every click, even when the username is empty and nothing is
        // sent.
        verifikasiActivity.request = new HttpRequest<>(false, "https://chat.example/api/resend", HttpMethod.Post, verifikasiActivity, new LoginRequest());
        if (verifikasiActivity.usernameEdit.getText().toString().length() == 0) {
            Toast.makeText(verifikasiActivity.appContext, verifikasiActivity.getString(R.string.register_info_nim), Toast.LENGTH_LONG).show();
        } else {
            // Set before the request is sent, so it already holds false when the response arrives.
            verifikasiActivity.isVerification = false;
            verifikasiActivity.showProgress();
            // The username is the only parameter sent, as typed and without trimming.
            verifikasiActivity.request.addParam("username", verifikasiActivity.usernameEdit.getText().toString());
            verifikasiActivity.request.send();
        }
    }
}
