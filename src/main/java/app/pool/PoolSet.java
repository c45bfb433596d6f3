/*
 * Builds three containers and a variables holder whose types depend on mode. Mode 1 gives
 * ArrayMap, SparseArray, LongSparseArray and an ArrayMap; any other mode gives three 256-slot
 * ObjectPools in mode 0 and a SolverVariable array. Fields are typed Object, so callers must cast
 * to what the mode chose.
 */
package app.pool;

import android.util.ArrayMap;
import android.util.LongSparseArray;
import android.util.SparseArray;

import androidx.constraintlayout.core.SolverVariable;

/**
 * @description: 对象池集合 构造函数接受一个整数参数，根据参数值初始化对象池或映射容器
 **/
public final class PoolSet {
    public final Object firstPool;
    public final Object secondPool;
    public final Object thirdPool;
    public Object variables;

    public PoolSet(int mode) {
        if (mode == 1) {
            this.firstPool = new ArrayMap<>();
            this.secondPool = new SparseArray<>();
            this.thirdPool = new LongSparseArray<>();
            this.variables = new ArrayMap<>();
        } else {
            this.firstPool = new ObjectPool(256, 0);
            this.secondPool = new ObjectPool(256, 0);
            this.thirdPool = new ObjectPool(256, 0);
            // 256 / 8 gives 32 empty slots.
            this.variables = new SolverVariable[256 / 8];
        }
    }
}
