package com.google.android.material.bottomappbar;

import android.view.View;

import com.google.android.material.internal.ViewUtils;

import viewsupport.WindowInsetsWrapper;

/**
 * The bottom app bar's insets listener: it keeps the bottom inset it was last handed.
 */
public class BottomAppBarInsetsListener implements ViewUtils.OnApplyWindowInsetsListener {
    public int bottomInset;

    @Override
    public WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets, ViewUtils.RelativePadding initialPadding) {
        bottomInset = insets.getBottom();
        return insets;
    }
}
