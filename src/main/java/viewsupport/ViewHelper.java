package viewsupport;

import android.view.View;

import java.util.WeakHashMap;

/**
 * Per-view entries of the insets helpers, held weakly so views can be collected.
 */
public final class ViewHelper {
    public static final WeakHashMap<View, PropertyAnimation> animatorMap = new WeakHashMap<>();
}
