/*
 * Adds the system window insets to a view's stored relative padding, so content clears the system
 * bars, and maps the left and right insets onto start and end by layout direction.
 */
package app.insets;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.ViewUtils;

public final class RelativePaddingInsetsListener implements ViewUtils.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, ViewUtils.RelativePadding padding) {
        int originalBottom = padding.bottom;
        padding.bottom = insets.getSystemWindowInsetBottom() + originalBottom;
        int layoutDirection = view.getLayoutDirection();
        int rtl = 1;
        // Any other direction than RTL is treated as left-to-right.
        if (layoutDirection != View.LAYOUT_DIRECTION_RTL) {
            rtl = 0;
        }
        int left = insets.getSystemWindowInsetLeft();
        int right = insets.getSystemWindowInsetRight();
        // In RTL the right inset goes to start and the left inset to end; otherwise left goes to
        // start. The += also writes the sum back into padding.
        int start = padding.start += rtl != 0 ? right : left;
        int end = padding.end += rtl == 0 ? right : left;
        view.setPaddingRelative(start, padding.top, end, padding.bottom);
        return insets;
    }
}
