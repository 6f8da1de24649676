/*
 * Hides the verification screen's progress layout. GONE also frees its space in the layout, unlike
 * INVISIBLE.
 */
package com.ralviza.chat.view;

import android.view.View;

class HideProgressRunnable implements Runnable {
    final ActivityVerifikasi verifikasiActivity;

    HideProgressRunnable(ActivityVerifikasi verifikasiActivity) {
        this.verifikasiActivity = verifikasiActivity;
    }

    @Override
    public void run() {
        verifikasiActivity.progressLayout.setVisibility(View.GONE);
    }
}
