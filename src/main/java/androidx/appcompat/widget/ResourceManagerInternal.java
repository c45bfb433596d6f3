/*
 * A lazily created singleton whose getDrawable delegates to the context, so each drawable resolves
 * against that context's theme.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The shared drawable loader: get() is the one instance, getDrawable() loads a drawable for a
 * context's theme.
 */
public final class ResourceManagerInternal {
    private static ResourceManagerInternal instance;

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized ResourceManagerInternal get() {
        if (instance == null) {
            instance = new ResourceManagerInternal();
        }
        return instance;
    }

    public Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
