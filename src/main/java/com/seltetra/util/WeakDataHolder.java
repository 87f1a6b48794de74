package com.seltetra.util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands data too big for an Intent from one screen to the next, by key. It holds the data weakly:
 * what no screen keeps any more is dropped.
 */
public class WeakDataHolder {
    private static final WeakDataHolder sInstance = new WeakDataHolder();
    private final Map<String, WeakReference<Object>> mData = new HashMap<>();

    public static WeakDataHolder getInstance() {
        return sInstance;
    }

    public synchronized void saveData(String key, Object data) {
        mData.put(key, new WeakReference<>(data));
    }

    public synchronized Object getData(String key) {
        WeakReference<Object> data = mData.get(key);
        return data == null ? null : data.get();
    }
}
