/*
 * Reacts to image loading for ImageZoomActivity: a failed load shows a toast and finishes the
 * activity, while a completed load posts ImageReadyRunnable to the activity's UI thread to attach
 * zoom handling. Start and cancel events are ignored.
 */
package com.ralviza.chat.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

class ImageLoadListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

    final ImageZoomActivity activity;

    ImageLoadListener(ImageZoomActivity activity){
        this.activity = activity;
    }

    @Override
    public void onLoadingStarted(String s, View view) {

    }

    @Override
    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        Toast.makeText(activity.getBaseContext(), "can't show your picture.", Toast.LENGTH_LONG).show();
        activity.finish();
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        activity.runOnUiThread(new ImageReadyRunnable(this));
    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }

}
