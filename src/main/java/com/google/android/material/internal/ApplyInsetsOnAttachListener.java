/*
 * One-shot attach listener that asks a view for a fresh insets pass once the view is attached to a
 * window.
 */
package com.google.android.material.internal;

import android.view.View;

public final class ApplyInsetsOnAttachListener implements View.OnAttachStateChangeListener {
  @Override
  public final void onViewAttachedToWindow(View view) {
    // The listener is removed before the request, so insets are re-requested only on the first
    // attach after registration.
    view.removeOnAttachStateChangeListener(this);
    view.requestApplyInsets();
  }

  /**
   * Nothing to do on detach.
   */
  @Override
  public final void onViewDetachedFromWindow(View view) {}
}
