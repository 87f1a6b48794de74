package com.seltetra;

/**
 * The same handler as com.seltetra.interfaces.AbsMainHandler, under the name some files import.
 */
public abstract class AbsMainHandler<T> extends com.seltetra.interfaces.AbsMainHandler<T> {
    public AbsMainHandler(T owner) {
        super(owner);
    }
}
