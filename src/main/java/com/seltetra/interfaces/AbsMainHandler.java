package com.seltetra.interfaces;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that hands each message to its owner, held weakly; messages that arrive
 * after the owner is gone are dropped.
 */
public abstract class AbsMainHandler<T> extends Handler {
    private final WeakReference<T> mOwner;

    public AbsMainHandler(T owner) {
        super(Looper.getMainLooper());
        mOwner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        T owner = mOwner.get();
        if (owner != null) {
            onHandleMessage(msg, owner);
        }
    }

    public abstract void onHandleMessage(Message msg, T owner);
}
