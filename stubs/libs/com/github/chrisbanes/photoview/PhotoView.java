// Stand-in for chrisbanes PhotoView (com.github.chrisbanes.photoview): an ImageView that zooms with a pinch (up to maximumScale) and pans when zoomed.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private final float minimumScale = 1f;
    private float maximumScale = 3f;
    private float scale = 1f;
    private final Matrix base = new Matrix();
    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float target = Math.max(minimumScale, Math.min(maximumScale, scale * detector.getScaleFactor()));
                float factor = target / scale;
                scale = target;
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale <= minimumScale) return false;
                // Unlike the library, which keeps a zoomed image's edges inside the view, this
                // stub pans by any distance.
                zoom.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The library's double tap steps through its medium scale (1.75 by default) and
                // its maximum; this stub toggles between 1 and 2, or the maximum if that is lower.
                setScale(scale > minimumScale ? minimumScale : Math.min(maximumScale, minimumScale * 2));
                return true;
            }
        });
    }

    public float getMaximumScale() { return maximumScale; }

    public void setMaximumScale(float maximumScale) {
        // The library throws IllegalArgumentException when the maximum is not above the medium
        // scale; this stub only raises a value below 1 to 1.
        this.maximumScale = Math.max(maximumScale, minimumScale);
    }

    /** Zooms to the given scale around the view's centre. */
    private void setScale(float newScale) {
        float target = Math.max(minimumScale, Math.min(maximumScale, newScale));
        zoom.postScale(target / scale, target / scale, getWidth() / 2f, getHeight() / 2f);
        scale = target;
        apply();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The image is always fitted to the centre and then zoomed by this view.
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) reset();
        return changed;
    }

    private void reset() {
        // ImageView's constructor can set an image before this view's fields exist.
        if (base == null) return;
        Drawable d = getDrawable();
        base.reset();
        zoom.reset();
        scale = 1f;
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private void apply() {
        if (base == null) return;
        if (scale <= minimumScale) zoom.reset();
        Matrix m = new Matrix(base);
        m.postConcat(zoom);
        setImageMatrix(m);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        handled = gestureDetector.onTouchEvent(event) || handled;
        if (event.getAction() == MotionEvent.ACTION_UP) performClick();
        return handled || super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
