package com.ralviza.chat.view.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.d.a.b.a.b_2;
import com.d.a.b.f.a_2;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * The callbacks swap visibility between the progress wheel and the image view. Only the Bitmap
 * overload shows the image.
 */
class ImageLoadListener implements a_2 {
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
    public void a(String imageUri, View view) {
        this.progressWheel.setVisibility(View.VISIBLE);
        this.imageView.setVisibility(View.GONE);
    }


    /**
     * Behaves exactly like the two-argument overload: the wheel is shown and the image hidden.
     */
    @Override
    public void a(String imageUri, View view, b_2 failReason) {
        this.progressWheel.setVisibility(View.VISIBLE);
        this.imageView.setVisibility(View.GONE);
    }


    @Override
    public void b(String imageUri, View view) {

    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        this.progressWheel.setVisibility(View.GONE);
        this.imageView.setVisibility(View.VISIBLE);

        this.imageView.setImageBitmap(loadedImage);
    }
}
