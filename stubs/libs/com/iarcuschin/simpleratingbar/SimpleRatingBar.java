// Stand-in for iarcuschin SimpleRatingBar (com.iarcuschin.simpleratingbar): the star row of the willy BaseRatingBar stand-in, with this library's listener.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.util.AttributeSet;

import com.willy.ratingbar.BaseRatingBar;

/**
 * The library's SimpleRatingBar extends View directly rather than sharing a base class with
 * another rating bar.
 */
public class SimpleRatingBar extends BaseRatingBar {

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    public SimpleRatingBar(Context context) {
        super(context);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        setOnRatingChangeListener(listener == null ? null : (bar, rating, fromUser) -> listener.onRatingChanged(this, rating, fromUser));
    }
}
