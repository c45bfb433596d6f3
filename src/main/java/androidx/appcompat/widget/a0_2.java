package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The shared drawable loader: d() is the one instance, f() loads a drawable for a context's
 * theme.
 */
public final class a0_2 {
    private static a0_2 instance;

    public static synchronized a0_2 d() {
        if (instance == null) {
            instance = new a0_2();
        }
        return instance;
    }

    public Drawable f(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
