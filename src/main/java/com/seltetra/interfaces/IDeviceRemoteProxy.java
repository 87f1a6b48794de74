package com.seltetra.interfaces;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The remote-control panel as its host fragment drives it: the host hands it its view creation,
 * lifecycle and keys.
 */
public interface IDeviceRemoteProxy {
    View onCreateView(LayoutInflater inflater, ViewGroup container);

    void onResume();

    void onPause();

    void onDestroy();

    void release();

    boolean onKeyDown(int keyCode);

    String getPlayingUrl();

    void playNew(String url, String name);

    void startPlay(int type);

    void synControl();
}
