// Stand-in for douglasjunior android-simple-tooltip (io.github.douglasjunior.androidSimpleTooltip): a tooltip in a PopupWindow beside an anchor view.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The content (a layout, or a plain text view) is shown in a rounded box of the background colour,
 * with a small arrow pointing at the anchor, below it (Gravity.BOTTOM, the default) or above it
 * (Gravity.TOP). Without dismissOnOutsideTouch/dismissOnInsideTouch it stays until dismiss().
 */
public class SimpleTooltip {
    private final Builder builder;
    private final PopupWindow popup;
    private final View contentView;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        if (builder.contentLayout != 0) {
            contentView = LayoutInflater.from(context).inflate(builder.contentLayout, null, false);
        } else {
            TextView tv = new TextView(context);
            int pad = dp(context, 12);
            tv.setPadding(pad, pad, pad, pad);
            contentView = tv;
        }
        TextView textView = builder.textViewId != 0 ? contentView.findViewById(builder.textViewId)
                : (contentView instanceof TextView ? (TextView) contentView : null);
        if (textView != null) {
            if (builder.text != null) textView.setText(builder.text);
            if (builder.textColor != null) textView.setTextColor(builder.textColor);
        }
        GradientDrawable box = new GradientDrawable();
        box.setColor(builder.backgroundColor);
        box.setCornerRadius(dp(context, 8));
        contentView.setBackground(box);

        LinearLayout frame = new LinearLayout(context);
        frame.setOrientation(LinearLayout.VERTICAL);
        View arrow = new View(context);
        // The arrow here is a small rounded rectangle, not the triangle that the library draws to
        // point at the anchor.
        arrow.setBackground(arrowDrawable(builder.arrowColor));
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(dp(context, 14), dp(context, 8));
        arrowParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Any gravity other than Gravity.TOP puts the tooltip below the anchor, while the library
        // also places it at the start or end side of the anchor for those gravities.
        boolean below = builder.gravity != Gravity.TOP;
        if (below) frame.addView(arrow, arrowParams);
        frame.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (!below) frame.addView(arrow, arrowParams);
        if (builder.dismissOnInsideTouch) frame.setOnClickListener(v -> dismiss());

        popup = new PopupWindow(frame, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, builder.focusable);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(builder.dismissOnOutsideTouch);
        // Here "animated" only sets the dialog window transition, whereas the library's animated
        // tooltip keeps moving back and forth while it is shown.
        if (builder.animated) popup.setAnimationStyle(android.R.style.Animation_Dialog);
    }

    private static Drawable arrowDrawable(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(2f);
        return d;
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) contentView.findViewById(id);
    }

    public void show() {
        View anchor = builder.anchorView;
        if (anchor == null) throw new IllegalArgumentException("Anchor view not specified");
        if (builder.gravity == Gravity.TOP) {
            View root = popup.getContentView();
            root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popup.showAsDropDown(anchor, 0, -(anchor.getHeight() + root.getMeasuredHeight()));
        } else {
            popup.showAsDropDown(anchor);
        }
    }

    public void dismiss() {
        if (popup.isShowing()) popup.dismiss();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text;
        private int backgroundColor = Color.DKGRAY;
        private int arrowColor = Color.DKGRAY;
        private Integer textColor;
        private int gravity = Gravity.BOTTOM;
        private int contentLayout;
        private int textViewId;
        private int highlightShape;
        private boolean animated;
        private boolean transparentOverlay = true;
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;
        private boolean focusable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) { this.anchorView = anchorView; return this; }
        public Builder text(CharSequence text) { this.text = text; return this; }
        public Builder backgroundColor(int color) { this.backgroundColor = color; return this; }
        public Builder arrowColor(int color) { this.arrowColor = color; return this; }
        public Builder textColor(int color) { this.textColor = color; return this; }
        public Builder gravity(int gravity) { this.gravity = gravity; return this; }
        /** The layout to show, and the id of the text view in it that gets text(). */
        public Builder contentView(int layoutRes, int textViewId) { this.contentLayout = layoutRes; this.textViewId = textViewId; return this; }
        /** Kept for the callers; the anchor is not highlighted. */
        public Builder highlightShape(int shape) { this.highlightShape = shape; return this; }
        public Builder animated(boolean animated) { this.animated = animated; return this; }
        /** Kept for the callers; no overlay is drawn over the screen. */
        public Builder transparentOverlay(boolean transparentOverlay) { this.transparentOverlay = transparentOverlay; return this; }
        public Builder dismissOnOutsideTouch(boolean dismiss) { this.dismissOnOutsideTouch = dismiss; return this; }
        public Builder dismissOnInsideTouch(boolean dismiss) { this.dismissOnInsideTouch = dismiss; return this; }
        public Builder focusable(boolean focusable) { this.focusable = focusable; return this; }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
