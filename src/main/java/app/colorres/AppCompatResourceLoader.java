/*
 * Returns color state lists for a resource id, inflating XML ones itself below API 23 and caching
 * each result per context together with the configuration it was built under, while drawables are
 * handed straight to the appcompat resource manager. getColorStateList checks the cache first and
 * drops an entry whose stored configuration no longer equals the context's current one. It then
 * inflates the list and stores it through cacheColorStateList, falling back to the framework when
 * inflation yields nothing. The cache map and its per-context arrays are shared across threads and
 * are touched only while holding cacheLock.
 */
package app.colorres;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;

import java.util.WeakHashMap;

import app.colorstate.ColorStateListInflater;

/* Loads color state lists (with a per-context cache below API 23) and drawables. */
@SuppressLint("RestrictedAPI")
public final class AppCompatResourceLoader {
    /**
     * One reusable TypedValue per thread, so lookups done outside the lock neither allocate each
     * time nor share a buffer between threads.
     */
    public static final ThreadLocal<TypedValue> tlsTypedValue = new ThreadLocal<>();
    /**
     * Keys are weak, so a context's cache goes away once that context is otherwise unreachable;
     * the initial capacity of 0 keeps the map empty until first use.
     */
    public static final WeakHashMap<Context, SparseArray<CachedColorStateList>> colorStateListCaches = new WeakHashMap<>(0);
    /**
     * Guards colorStateListCaches and every SparseArray stored inside it.
     */
    public static final Object cacheLock = new Object();

    /**
     * Creates the context's array on first use; for an id already present, SparseArray.append
     * replaces the value. The configuration stored is the one current at call time, and
     * getColorStateList later compares against it.
     */
    public static void cacheColorStateList(Context context, int resId, ColorStateList colorStateList) {
        synchronized (cacheLock) {
            SparseArray<CachedColorStateList> cache = colorStateListCaches.get(context);
            if (cache == null) {
                cache = new SparseArray<>();
                colorStateListCaches.put(context, cache);
            }
            Configuration configuration = context.getResources().getConfiguration();
            cache.append(resId, new CachedColorStateList(colorStateList, configuration));
        }
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        // From API 23 the framework resolves theme-aware lists itself, so the cache is bypassed
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return context.getColorStateList(resId);
        ColorStateList colorStateList = null;
        ColorStateList cachedColorStateList = null;
        synchronized (cacheLock) {
            SparseArray<CachedColorStateList> cache = colorStateListCaches.get(context);
            if ((cache != null) && (cache.size() > 0)) {
                CachedColorStateList cached = cache.get(resId);
                if (cached != null) {
                    // After a configuration change such as rotation or a new locale, the stored
                    // list may be stale, so it is removed and rebuilt below.
                    if (cached.configuration.equals(context.getResources().getConfiguration())) {
                        cachedColorStateList = cached.colorStateList;
                    } else {
                        cache.remove(resId);
                    }
                }
            }
        }
        if (cachedColorStateList != null) {
            return cachedColorStateList;
        }
        Resources res = context.getResources();
        TypedValue typedValue = tlsTypedValue.get();
        if (typedValue == null) {
            typedValue = new TypedValue();
            tlsTypedValue.set(typedValue);
        }
        // Passing true resolves references, so an alias that points at a color still ends up with
        // a color type.
        res.getValue(resId, typedValue, true);
        // Plain color values are left to the framework; only XML resources are inflated here
        if (!(typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT)) {
            Resources xmlRes = context.getResources();
            XmlResourceParser xml = xmlRes.getXml(resId);
            try {
                // Inflates with the context theme so theme attributes in the XML resolve; any
                // failure is logged and leaves colorStateList null.
                colorStateList = ColorStateListInflater.inflate(xmlRes, xml, context.getTheme());
            } catch (Exception e) {
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            } finally {
                // Closed in finally so the parser is released when inflation throws as well.
                xml.close();
            }
        }
        if (colorStateList != null) {
            cacheColorStateList(context, resId, colorStateList);
            return colorStateList;
        }
        // Plain color values and failed inflations are resolved by the framework here, and these
        // results are not cached.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getColorStateList(resId) : context.getResources().getColorStateList(resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        // Delegates entirely to the appcompat resource manager, with no caching in this class.
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    /**
     * Pairs an inflated list with the configuration snapshot it was built under, so staleness can
     * be detected later.
     */
    public static final class CachedColorStateList {
        public final ColorStateList colorStateList;
        public final Configuration configuration;

        public CachedColorStateList(ColorStateList colorStateList, Configuration configuration) {
            this.colorStateList = colorStateList;
            this.configuration = configuration;
        }
    }
}
