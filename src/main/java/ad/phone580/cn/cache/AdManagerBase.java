/*
 * Holds the constructor's Context for subclasses; clear is an empty hook they override and call.
 */
package ad.phone580.cn.cache;

import android.content.Context;

/**
 * 缓存管理基类
 * 
 */
public abstract class AdManagerBase {

    protected Context context = null;

    public AdManagerBase(Context context) {
        super();
        this.context = context;
    }

    public void clear() {
    }
}
