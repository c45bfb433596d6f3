/*
 * Insets listener that grows the captured relative padding by the system-window insets on the
 * chosen sides, applies it with setPaddingRelative and forwards to the optional delegate. Because
 * initialPadding is changed in place, the caller's RelativePadding object ends up holding the
 * padded values.
 */
package com.google.android.material.internal;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomappbar.BottomAppBarInsetsListener;

/**
 * Adds window insets to the padding captured in initialPadding, sets that padding on the view, and
 * then hands off to the optional delegate.
 */
public final class InsetsPaddingListener implements ViewUtils.OnApplyWindowInsetsListener {
  public final boolean applyLeft;
  public final boolean applyRight;
  public final ViewUtils.OnApplyWindowInsetsListener delegate;
  public final boolean applyBottom;

  @Override
  public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, ViewUtils.RelativePadding initialPadding) {
    // The sums are written back into initialPadding, so the delegate receives the adjusted values
    // rather than the originals.
    if (this.applyBottom) {
      // Example: a bottom padding of 8 and a bottom inset of 48 give 56.
      initialPadding.bottom = insets.getSystemWindowInsetBottom() + initialPadding.bottom;
    }

    // Padding is applied relative to layout direction. In RTL the left inset goes to the end side
    // (end) and the right inset goes to the start side (start).
    boolean isLayoutRtl = ViewUtils.isLayoutRtl(view);
    // Example in RTL: a left inset of 24 with end padding 0 sets end to 24, and start is left as
    // it was.
    if (applyLeft) {
      if (isLayoutRtl) {
        initialPadding.end = insets.getSystemWindowInsetLeft() + initialPadding.end;
      } else {
        initialPadding.start = insets.getSystemWindowInsetLeft() + initialPadding.start;
      }
    }
    if (applyRight) {
      if (isLayoutRtl) {
        initialPadding.start = insets.getSystemWindowInsetRight() + initialPadding.start;
      } else {
        initialPadding.end = insets.getSystemWindowInsetRight() + initialPadding.end;
      }
    }

    // Top is never adjusted here, so it keeps its captured value.
    view.setPaddingRelative(initialPadding.start, initialPadding.top, initialPadding.end, initialPadding.bottom);

    // Without a delegate the insets are returned unchanged.
    if (delegate != null) {
      return delegate.onApplyWindowInsets(view, insets, initialPadding);
    } else {
      return insets;
    }
  }

 /**
  * The delegate parameter is typed as BottomAppBarInsetsListener, so only that listener or null
  * can be chained through this constructor.
  */
 public InsetsPaddingListener(boolean applyBottom, boolean applyLeft, boolean applyRight, BottomAppBarInsetsListener delegate) {
    this.applyBottom = applyBottom;
    this.applyLeft = applyLeft;
    this.applyRight = applyRight;
    this.delegate = delegate;
  }
}
