package app.insets;

import android.view.View;

import com.google.android.material.internal.ViewUtils;

import viewsupport.PropertyAnimation;
import viewsupport.ViewHelper;
import viewsupport.WindowInsetsWrapper;

import java.util.WeakHashMap;

public final class RelativePaddingInsetsListener implements ViewUtils.OnApplyWindowInsetsListener {
    @Override // com.google.android.material.internal.ViewUtils.OnApplyWindowInsetsListener
    public final WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets, ViewUtils.RelativePadding padding) {
        // The bottom inset is added to the padding passed in, not to the view's current padding.
        int originalBottom = padding.bottom;
        padding.bottom = insets.getBottom() + originalBottom;
        WeakHashMap<View, PropertyAnimation> animators = ViewHelper.animatorMap;
        int layoutDirection = view.getLayoutDirection();
        int rtl = 1;
        // 1 is View.LAYOUT_DIRECTION_RTL. Any other direction is treated as left-to-right.
        if (layoutDirection != 1) {
            rtl = 0;
        }
        int left = insets.getLeft();
        int right = insets.getRight();
        // In RTL the start edge is on the right. With left 0 and right 24, start grows by 24 and
        // end by 0.
        int start = padding.start += rtl != 0 ? right : left;
        int end = padding.end += rtl == 0 ? right : left;
        view.setPaddingRelative(start, padding.top, end, padding.bottom);
        return insets;
    }
}
