/*
 * Abstract check for whether work may run on the current thread.
 */
package androidx.activity.result;

/**
 * Answers whether work may run right now on the calling thread.
 */
public abstract class ReadyCheck {
    public abstract boolean isReady();
}
