package com.google.android.material.internal;

import android.view.View;

import com.google.android.material.bottomappbar.BottomAppBar$c;

import viewsupport.PropertyAnimation;
import viewsupport.ViewHelper;
import viewsupport.WindowInsetsWrapper;

import java.util.WeakHashMap;

/**
 * Adds window insets to the padding captured in initialPadding, sets that padding on the view, and
 * then hands off to the optional delegate. Here field a controls the bottom inset, b the left
 * inset and c the right inset.
 */
public final class l_2 implements ViewUtils.OnApplyWindowInsetsListener {
  public final boolean b;
  public final boolean c;
  public final ViewUtils.OnApplyWindowInsetsListener d;
  public final boolean a;

  @Override
  public final WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets, ViewUtils.RelativePadding initialPadding) {
    // The sums are written back into initialPadding, so the delegate receives the adjusted values
    // rather than the originals.
    if (this.a) {
      initialPadding.bottom = insets.getBottom() + initialPadding.bottom;
    }

    // Padding is applied relative to layout direction. In RTL the left inset goes to the end side
    // (end) and the right inset goes to the start side (start).
    boolean isLayoutRtl = ViewUtils.isLayoutRtl(view);
    if (b) {
      if (isLayoutRtl) {
        initialPadding.end = insets.getLeft() + initialPadding.end;
      } else {
        initialPadding.start = insets.getLeft() + initialPadding.start;
      }
    }
    if (c) {
      if (isLayoutRtl) {
        initialPadding.start = insets.getRight() + initialPadding.start;
      } else {
        initialPadding.end = insets.getRight() + initialPadding.end;
      }
    }

    int paddingStart = initialPadding.start;
    int paddingTop = initialPadding.top;
    int paddingEnd = initialPadding.end;
    int paddingBottom = initialPadding.bottom;
    WeakHashMap<View, PropertyAnimation> weakHashMap = ViewHelper.animatorMap;
    view.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);

    // Without a delegate the insets are returned unchanged.
    ViewUtils.OnApplyWindowInsetsListener delegate = this.d;
    if (delegate != null) {
      return delegate.onApplyWindowInsets(view, insets, initialPadding);
    } else {
      return insets;
    }
  }

 public l_2(boolean applyStart, boolean applyTop, boolean applyEnd, BottomAppBar$c delegate) {
    this.a = applyStart;
    this.b = applyTop;
    this.c = applyEnd;
    this.d = delegate;
  }
}
