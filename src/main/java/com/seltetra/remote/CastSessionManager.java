package com.seltetra.remote;

import android.support.v4.app.DialogFragment;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * The cast dialogs open at the moment, by class name.
 */
public class CastSessionManager {
    private static final CastSessionManager sInstance = new CastSessionManager();
    private final HashMap<String, SoftReference<DialogFragment>> mFragmentRef = new HashMap<>();

    public static CastSessionManager getInstance() {
        return sInstance;
    }

    public HashMap<String, SoftReference<DialogFragment>> getFragmentRef() {
        return mFragmentRef;
    }
}
