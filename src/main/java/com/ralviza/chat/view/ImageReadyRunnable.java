/*
 * Wraps the activity's imageView in a PhotoViewAttacher once its image has loaded, and stores the
 * attacher on the activity.
 */
package com.ralviza.chat.view;

class ImageReadyRunnable implements Runnable {

    final ImageLoadListener listener;

    ImageReadyRunnable(ImageLoadListener listener){
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.attacher = new uk.co.senab.photoview.PhotoViewAttacher(listener.activity.imageView);
    }
}
