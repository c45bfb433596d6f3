package viewsupport;

import android.view.WindowInsets;

/**
 * The system-window insets of a WindowInsets, by edge.
 */
public final class WindowInsetsWrapper {
    public final WindowInsets insets;

    public WindowInsetsWrapper(WindowInsets insets) {
        this.insets = insets;
    }

    public int getBottom() {
        return insets.getSystemWindowInsetBottom();
    }

    public int getLeft() {
        return insets.getSystemWindowInsetLeft();
    }

    public int getRight() {
        return insets.getSystemWindowInsetRight();
    }
}
