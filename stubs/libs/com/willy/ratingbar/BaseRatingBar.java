// Stand-in for willy BaseRatingBar (com.willy.ratingbar): a row of stars drawn on a View, set by touch or by setRating.
package com.willy.ratingbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import nozero.apps1.R;

/**
 * Unlike the library's BaseRatingBar, which extends LinearLayout and shows each star as its own
 * child view with drawables, this stub is a single View that draws every star itself as a path.
 */
public class BaseRatingBar extends View {

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    private int numberOfStars = 5;
    private float stepSize = 1f;
    private float rating;
    private boolean isIndicator;
    /**
     * Fixed colours stand in for the library's filled and empty star drawables, and nothing in
     * this stub lets them be changed.
     */
    private int fillColor = Color.rgb(0xFF, 0xB3, 0x00);
    private int emptyColor = Color.rgb(0xDD, 0xDD, 0xDD);
    private OnRatingChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This stub reads only numStars, stepSize, isIndicator and rating. It ignores the
        // library's other srb_ attributes, such as the star drawables, star padding and size, and
        // minimumStars.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseRatingBar, defStyleAttr, 0);
            numberOfStars = Math.max(1, a.getInt(R.styleable.BaseRatingBar_srb_numStars, numberOfStars));
            stepSize = a.getFloat(R.styleable.BaseRatingBar_srb_stepSize, stepSize);
            isIndicator = a.getBoolean(R.styleable.BaseRatingBar_srb_isIndicator, false);
            rating = clamp(a.getFloat(R.styleable.BaseRatingBar_srb_rating, 0f));
            a.recycle();
        }
    }

    private float clamp(float value) {
        float r = Math.max(0f, Math.min(numberOfStars, value));
        if (stepSize > 0) r = Math.round(r / stepSize) * stepSize;
        return Math.min(r, numberOfStars);
    }

    public float getRating() { return rating; }

    public void setRating(float rating) {
        this.rating = clamp(rating);
        invalidate();
        if (listener != null) listener.onRatingChange(this, this.rating, false);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(32 * getResources().getDisplayMetrics().density);
        int w = resolveSize(size * numberOfStars + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float cell = width / numberOfStars;
        float size = Math.min(cell, getHeight() - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < numberOfStars; i++) {
            float left = getPaddingLeft() + i * cell + (cell - size) / 2;
            buildStar(left, getPaddingTop(), size);
            paint.setColor(emptyColor);
            canvas.drawPath(star, paint);
            float filled = Math.max(0f, Math.min(1f, rating - i));
            if (filled > 0) {
                canvas.save();
                canvas.clipRect(new RectF(left, getPaddingTop(), left + size * filled, getPaddingTop() + size));
                paint.setColor(fillColor);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float top, float size) {
        star.reset();
        float cx = left + size / 2, cy = top + size / 2, outer = size / 2, inner = outer * 0.4f;
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 2 + k * Math.PI / 5;
            float r = k % 2 == 0 ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy - r * Math.sin(angle));
            if (k == 0) star.moveTo(x, y); else star.lineTo(x, y);
        }
        star.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isIndicator || !isEnabled()) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_UP) {
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            if (width <= 0) return true;
            float touched = (event.getX() - getPaddingLeft()) / width * numberOfStars;
            float newRating = clamp((float) Math.ceil(touched / stepSize) * stepSize);
            if (newRating != rating) {
                rating = newRating;
                invalidate();
                if (listener != null) listener.onRatingChange(this, rating, true);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
