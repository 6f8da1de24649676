/*
 * Keeps a progress wheel and an image view in step with one Universal Image Loader request. When
 * loading starts, the wheel shows and the image hides. On completion, the wheel hides and the
 * image shows the loaded bitmap. On failure both end hidden, and a cancelled load leaves the views
 * as they were.
 */
package com.ralviza.chat.view.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pnikosis.materialishprogress.ProgressWheel;

class ImageLoadListener implements ImageLoadingListener {
    final ChatAdapter adapter;
    final ProgressWheel progressWheel;
    final ImageView imageView;

    ImageLoadListener(
            ChatAdapter adapter,
            ProgressWheel progressWheel, ImageView imageView) {
        super();
        this.adapter = adapter;
        this.progressWheel = progressWheel;
        this.imageView = imageView;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        this.progressWheel.setVisibility(View.VISIBLE);
        this.imageView.setVisibility(View.GONE);
    }


    /**
     * The wheel stops, as nothing is loading any more; the image stays hidden.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        this.progressWheel.setVisibility(View.GONE);
        this.imageView.setVisibility(View.GONE);
    }


    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        this.progressWheel.setVisibility(View.GONE);
        this.imageView.setVisibility(View.VISIBLE);

        // The bitmap is set on the stored image view, not on the view argument the loader passes
        // in, so the two need not be the same view.
        this.imageView.setImageBitmap(loadedImage);
    }
}
