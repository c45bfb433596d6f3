/*
 * Records the latest system-window bottom inset and returns the insets untouched, so it can sit at
 * the end of a listener chain.
 */
package com.google.android.material.bottomappbar;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.ViewUtils;

/**
 * The bottom app bar's insets listener: it keeps the bottom inset it was last handed.
 */
public class BottomAppBarInsetsListener implements ViewUtils.OnApplyWindowInsetsListener {
    /**
     * Zero until the first insets dispatch.
     */
    public int bottomInset;

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, ViewUtils.RelativePadding initialPadding) {
        bottomInset = insets.getSystemWindowInsetBottom();
        return insets;
    }
}
