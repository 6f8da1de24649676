/*
 * Submits the typed username and verification code as a POST to the verification endpoint, with
 * the activity as the callback. An empty username is checked first, then an empty code; each shows
 * its own toast and stops. Only when both are present does it set isVerification true, show
 * progress and send.
 */
package com.ralviza.chat.view;

import android.view.View;
import android.widget.Toast;

import com.ralviza.chat.R;
import com.ralviza.chat.entity.LoginRequest;
import com.ralviza.http.HttpMethod;
import com.ralviza.http.HttpRequest;

class VerifyCodeListener implements View.OnClickListener {
    final ActivityVerifikasi verifikasiActivity;

    VerifyCodeListener(ActivityVerifikasi verifikasiActivity) {
        this.verifikasiActivity = verifikasiActivity;
    }

    @Override
    public void onClick(View v) {
        // A new request replaces the last one on every click, even when validation below fails
        // and nothing is sent.
        verifikasiActivity.request = new HttpRequest<>(false, "https://chat.example/api/verifikasi", HttpMethod.Post, verifikasiActivity, new LoginRequest());
        if (verifikasiActivity.usernameEdit.getText().toString().length() == 0) {
            Toast.makeText(verifikasiActivity.appContext, verifikasiActivity.getString(R.string.register_info_nim), Toast.LENGTH_LONG).show();
        } else if (verifikasiActivity.codeEdit.getText().toString().length() == 0) {
            Toast.makeText(verifikasiActivity.appContext, verifikasiActivity.getString(R.string.verrifikasi_info_code), Toast.LENGTH_LONG).show();
        } else {
            verifikasiActivity.isVerification = true;
            verifikasiActivity.showProgress();
            // Both fields are sent as typed, under "username" and "code". Nothing is trimmed, so a
            // code of two spaces counts as non-empty and is sent.
            verifikasiActivity.request.addParam("username", verifikasiActivity.usernameEdit.getText().toString());
            verifikasiActivity.request.addParam("code", verifikasiActivity.codeEdit.getText().toString());
            verifikasiActivity.request.send();
        }
    }
}
