package com.seltetra.remote;

import android.support.v4.app.DialogFragment;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * The cast dialogs open at the moment, by class name, and what the cast setup dialog works on.
 */
public class CastSessionManager {
    private static final CastSessionManager sInstance = new CastSessionManager();
    private final HashMap<String, SoftReference<DialogFragment>> mFragmentRef = new HashMap<>();
    /** What the dongle setup dialog (StepDeviceWiFiEditorFragment) sets up. */
    public StepConfig stepConfig = new StepConfig();
    private Object mCastMediaInfoCallBack;

    public static CastSessionManager getInstance() {
        return sInstance;
    }

    /** The cast waiting for a device to be chosen, or null. */
    public Object getCastMediaInfoCallBack() {
        return mCastMediaInfoCallBack;
    }

    public HashMap<String, SoftReference<DialogFragment>> getFragmentRef() {
        return mFragmentRef;
    }
}
