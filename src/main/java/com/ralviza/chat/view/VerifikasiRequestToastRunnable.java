/*
 * Shows a LoginRequest's message as a long toast, just like VerifikasiErrorToastRunnable.
 * getMessage is called when the runnable runs rather than at construction.
 */
package com.ralviza.chat.view;

import android.widget.Toast;

import com.ralviza.chat.entity.LoginRequest;

class VerifikasiRequestToastRunnable implements Runnable {
    final ActivityVerifikasi verifikasiActivity;
    final LoginRequest request;

    VerifikasiRequestToastRunnable(ActivityVerifikasi verifikasiActivity, LoginRequest request) {
        this.verifikasiActivity = verifikasiActivity;
        this.request = request;
    }

    @Override
    public void run() {
        Toast.makeText(verifikasiActivity.appContext, request.getMessage(), Toast.LENGTH_LONG).show();
    }
}
