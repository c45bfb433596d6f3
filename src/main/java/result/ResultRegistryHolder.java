/*
 * Lazily creates one shared holder for a RequestRegistry and reports readiness by asking that
 * registry.
 */
package result;

import androidx.activity.result.ReadyCheck;

public final class ResultRegistryHolder extends ReadyCheck {

    public static volatile ResultRegistryHolder instance;
    public final RequestRegistry registry = new RequestRegistry();

    public static ResultRegistryHolder getInstance() {
        // The unlocked volatile read returns quickly once the holder exists, and the locked
        // recheck keeps two threads from both creating one.
        if (instance != null) return instance;
        synchronized (ResultRegistryHolder.class) {
            if (instance == null) instance = new ResultRegistryHolder();
        }
        return instance;
    }

    public final boolean isReady() {
        return registry.isReady();
    }
}
