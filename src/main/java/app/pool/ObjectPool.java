/*
 * Fixed-capacity stack of reusable objects. release pushes onto the top and acquire pops from it,
 * so the object released last is handed out first. Any mode other than 0 also rejects an object
 * that is already pooled, compared by identity.
 */
package app.pool;

/**
 * @description: 对象池
 **/
public class ObjectPool {
    // 对象数组
    public final Object[] elements;
    // 使用情况
    public int poolSize;
    public final int threadSafe;

    public Object acquire() {
        Object element = null;
        Object[] pool;
        switch(this.threadSafe) {
            case 0:
                pool = this.elements;
                if (this.poolSize > 0) {
                    // The pre-decrement turns the count into the top index, and clearing the slot
                    // drops the pool's reference. An empty pool returns null. Example with
                    // capacity 2: release a, then b; acquire then returns b, then a, then null.
                    int lastPooledIndex = --this.poolSize;
                    element = pool[lastPooledIndex];
                    pool[lastPooledIndex] = null;
                }
                break;
            default:
                pool = this.elements;
                if (this.poolSize > 0) {
                    int lastPooledIndex = --this.poolSize;
                    element = pool[lastPooledIndex];
                    pool[lastPooledIndex] = null;
                }
        }

        return element;
    }

    public boolean release(Object element) {
        boolean inPool = false;
        Object[] poolInstance;
        switch(this.threadSafe) {
            case 0:
                poolInstance = this.elements;
                // Mode 0 does no duplicate check; when the array is full the object is not stored
                // and false is returned.
                if (this.poolSize < poolInstance.length) {
                    poolInstance[this.poolSize] = element;
                    ++this.poolSize;
                    inPool = true;
                }
                break;
            default:
                // Only filled slots are scanned, with ==, so an equal but distinct object is still
                // accepted.
                for(int i = 0; i < this.poolSize; ++i) {
                    if (elements[i] == element) {
                        inPool = true;
                        break;
                    }
                }

                if (inPool) {
                    throw new IllegalStateException("Already in the pool!");
                }

                if (this.poolSize < elements.length) {
                    poolInstance = this.elements;
                    poolInstance[this.poolSize] = element;
                    ++this.poolSize;
                    inPool = true;
                }
        }

        return inPool;
    }

    public ObjectPool(int maxPoolSize, int mode) {
        this.threadSafe = mode;
        // Both branches require a positive size, and the mode is stored before that check.
        if (mode == 1) {
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            } else {
                this.elements = new Object[maxPoolSize];
            }
        } else if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        } else {
            this.elements = new Object[maxPoolSize];
        }
    }
}
