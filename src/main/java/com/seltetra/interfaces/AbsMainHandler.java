package com.seltetra.interfaces;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner weakly and hands each message to it while it lives.
 */
public abstract class AbsMainHandler<T> extends Handler {
    private final WeakReference<T> mRef;

    public AbsMainHandler(T ref) {
        super(Looper.getMainLooper());
        mRef = new WeakReference<>(ref);
    }

    public abstract void onHandleMessage(Message msg, T ref);

    @Override
    public void handleMessage(Message msg) {
        T ref = mRef.get();
        if (ref != null) {
            onHandleMessage(msg, ref);
        }
    }
}
