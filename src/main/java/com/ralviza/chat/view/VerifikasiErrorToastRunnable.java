/*
 * Shows the message carried by a LoginRequest as a long toast on the verification screen. The
 * message is read when the runnable runs, not at construction, so it reflects the request's state
 * at that time.
 */
package com.ralviza.chat.view;

import android.widget.Toast;

import com.ralviza.chat.entity.LoginRequest;

class VerifikasiErrorToastRunnable implements Runnable {
    final ActivityVerifikasi verifikasiActivity;
    final LoginRequest request;

    VerifikasiErrorToastRunnable(ActivityVerifikasi verifikasiActivity, LoginRequest request) {
        this.verifikasiActivity = verifikasiActivity;
        this.request = request;
    }

    @Override
    public void run() {
        Toast.makeText(verifikasiActivity.appContext, request.getMessage(), Toast.LENGTH_LONG).show();
    }
}
