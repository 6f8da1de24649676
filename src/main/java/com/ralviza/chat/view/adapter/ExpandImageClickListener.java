/*
 * Handles a tap on a timeline picture by setting its layout height to its current width and
 * stretching the picture with FIT_XY, so a 320 px wide image becomes a 320 px square.
 */
package com.ralviza.chat.view.adapter;

import android.view.View;
import android.widget.ImageView;

class ExpandImageClickListener implements View.OnClickListener {
    final TimelineAdapter adapter;
    final ImageView image;

    ExpandImageClickListener(TimelineAdapter adapter, ImageView image) {
        super();
        this.adapter = adapter;
        this.image = image;
    }

    public void onClick(View view) {
        image.getLayoutParams().height = image.getWidth();
        image.setScaleType(ImageView.ScaleType.FIT_XY);
    }
}
