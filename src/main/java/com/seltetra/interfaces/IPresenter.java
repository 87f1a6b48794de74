/*
 * Presenter for a view of type V, handed over through init, with hooks named after lifecycle
 * steps.
 */
package com.seltetra.interfaces;

public interface IPresenter<V> {
    void init(V view);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
