/*
 * Stand-in for the PhotoViewAttacher library (uk.co.senab.photoview), which no registry serves
 * here: written for this app from its callers, with only what ImageZoomActivity uses. It makes an
 * ImageView zoomable through the view's image matrix (ScaleType.MATRIX): pinch to zoom (1x-3x),
 * drag to pan while zoomed, double tap to zoom in to 2x at the tap or back out to 1x.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView imageView;
    /** base fits the image into the view; zoom is the user's zoom and pan on top of it. */
    private final Matrix base = new Matrix();
    private final Matrix zoom = new Matrix();
    private final Matrix shown = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    // No onFling is handled here, so a pan stops as soon as the finger lifts,
                    // whereas the library keeps the image gliding with a fling animation.
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        zoom.postTranslate(-dx, -dy);
                        apply();
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        float scale = getScale();
                        // The library steps a double tap through 1x, 1.75x and 3x with an
                        // animation; this stub switches at once between 1x and 2x, zooming out
                        // whenever the scale is above 1.01.
                        zoomBy(scale > 1.01f ? 1f / scale : DOUBLE_TAP_SCALE / scale, e.getX(), e.getY());
                        return true;
                    }
                });
        fit();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        ViewParent parent = imageView.getParent();
        if (parent != null) {
            // The library hands the gesture back to the parent once a drag reaches the image edge;
            // here the parent is kept out for as long as the image is zoomed, even at an edge.
            parent.requestDisallowInterceptTouchEvent(getScale() > 1.01f);
        }
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            fit();
        }
    }

    private float getScale() {
        float[] values = new float[9];
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
        factor = target / getScale();
        zoom.postScale(factor, factor, focusX, focusY);
        apply();
    }

    /** Fits the drawable into the view (centred) and drops any zoom. */
    private void fit() {
        Drawable d = imageView.getDrawable();
        float width = viewWidth();
        float height = viewHeight();
        zoom.reset();
        if (d == null || width <= 0 || height <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            base.reset();
        } else {
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /** Shows base + zoom, keeping the image centred when smaller than the view, else edge to edge. */
    private void apply() {
        shown.set(base);
        shown.postConcat(zoom);
        Drawable d = imageView.getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            shown.mapRect(rect);
            float dx = correction(rect.left, rect.right, viewWidth());
            float dy = correction(rect.top, rect.bottom, viewHeight());
            if (dx != 0 || dy != 0) {
                zoom.postTranslate(dx, dy);
                shown.postTranslate(dx, dy);
            }
        }
        imageView.setImageMatrix(shown);
    }

    private static float correction(float start, float end, float size) {
        if (size <= 0) {
            return 0;
        }
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    private float viewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private float viewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }
}
