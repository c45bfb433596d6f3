package com.google.android.material.internal;

import android.view.View;

import com.google.android.material.bottomappbar.BottomAppBar$c;

import views.ViewEntry;
import views.ViewRegistry;
import views.WindowInsetsInfo;

import java.util.WeakHashMap;

/**
 * Adds window insets to the padding captured in initialPadding, sets that padding on the view, and
 * then hands off to the optional delegate. Here field a controls the bottom inset, b the left
 * inset and c the right inset.
 */
public final class l_2 implements m_2.b_2 {
  public final boolean b;
  public final boolean c;
  public final m_2.b_2 d;
  public final boolean a;

  @Override
  public final WindowInsetsInfo a(View view, WindowInsetsInfo insets, m_2.c_2 initialPadding) {
    // The sums are written back into initialPadding, so the delegate receives the adjusted values
    // rather than the originals.
    if (this.a) {
      initialPadding.d = insets.bottomInset() + initialPadding.d;
    }

    // Padding is applied relative to layout direction. In RTL the left inset goes to the end side
    // (c) and the right inset goes to the start side (a).
    boolean isLayoutRtl = m_2.d(view);
    if (b) {
      if (isLayoutRtl) {
        initialPadding.c = insets.leftInset() + initialPadding.c;
      } else {
        initialPadding.a = insets.leftInset() + initialPadding.a;
      }
    }
    if (c) {
      if (isLayoutRtl) {
        initialPadding.a = insets.rightInset() + initialPadding.a;
      } else {
        initialPadding.c = insets.rightInset() + initialPadding.c;
      }
    }

    int paddingStart = initialPadding.a;
    int paddingTop = initialPadding.b;
    int paddingEnd = initialPadding.c;
    int paddingBottom = initialPadding.d;
    WeakHashMap<View, ViewEntry> weakHashMap = ViewRegistry.entries;
    view.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);

    // Without a delegate the insets are returned unchanged.
    m_2.b_2 delegate = this.d;
    if (delegate != null) {
      return delegate.a(view, insets, initialPadding);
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
