/*
 * Makes the verification screen's progress layout visible; HideProgressRunnable hides it again
 * with GONE.
 */
package com.ralviza.chat.view;

import android.view.View;

class ShowProgressRunnable implements Runnable {
    final ActivityVerifikasi verifikasiActivity;

    ShowProgressRunnable(ActivityVerifikasi verifikasiActivity) {
        this.verifikasiActivity = verifikasiActivity;
    }

    @Override
    public void run() {
        verifikasiActivity.progressLayout.setVisibility(View.VISIBLE);
    }
}
