/*
 * Groups what inset listeners need. A listener receives the view, the insets and a mutable
 * RelativePadding it may rewrite before applying it.
 */
package com.google.android.material.internal;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

/**
 * Window-insets helpers: the listener that gets the insets together with the view's initial
 * relative padding, that padding holder, and the layout-direction test.
 */
public final class ViewUtils {

    public static boolean isLayoutRtl(View view) {
        // Compares the resolved layout direction, so a direction inherited as RTL also counts.
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public interface OnApplyWindowInsetsListener {
        WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, RelativePadding initialPadding);
    }

    /**
     * Padding in start/end terms, as captured before any insets were added.
     */
    public static final class RelativePadding {
        /**
         * Public and mutable, because listeners write the padded values back into these fields.
         */
        public int start;
        public int top;
        public int end;
        public int bottom;

        public RelativePadding(int start, int top, int end, int bottom) {
            this.start = start;
            this.top = top;
            this.end = end;
            this.bottom = bottom;
        }
    }
}
