package com.google.android.material.internal;

import android.view.View;

import viewsupport.PropertyAnimation;
import viewsupport.ViewHelper;

import java.util.WeakHashMap;

public final class n_2 implements View.OnAttachStateChangeListener {
  @Override
  public final void onViewAttachedToWindow(View view) {
    // The listener is removed before the request, so insets are re-requested only on the first
    // attach after registration.
    view.removeOnAttachStateChangeListener(this);
    WeakHashMap<View, PropertyAnimation> weakHashMap = ViewHelper.animatorMap;
    view.requestApplyInsets();
  }

  @Override
  public final void onViewDetachedFromWindow(View view) {}
}
