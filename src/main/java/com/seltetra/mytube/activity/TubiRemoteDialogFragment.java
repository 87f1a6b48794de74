package com.seltetra.mytube.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.seltetra.interfaces.IDeviceRemoteProxy;

/**
 * The remote-control panel as a dialog, one for the app. It hosts DeviceRemoteImpl and hands it
 * its view, lifecycle and keys; callers set the arguments url, rawUrl, name, picUrl and is_new.
 */
public class TubiRemoteDialogFragment extends DialogFragment {
    private static TubiRemoteDialogFragment sInstance;
    private IDeviceRemoteProxy mProxy;

    public static synchronized TubiRemoteDialogFragment getInstance() {
        if (sInstance == null) {
            sInstance = new TubiRemoteDialogFragment();
        }
        return sInstance;
    }

    /**
     * The URL being cast; null before the panel was first shown.
     */
    public String getPlayingUrl() {
        return mProxy == null ? null : mProxy.getPlayingUrl();
    }

    public void playNewUrl(String url, String name) {
        if (mProxy != null) {
            mProxy.playNew(url, name);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mProxy == null) {
            mProxy = new DeviceRemoteImpl(this);
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return event.getAction() == KeyEvent.ACTION_DOWN && mProxy.onKeyDown(keyCode);
            }
        });
        return mProxy.onCreateView(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        mProxy.onResume();
    }

    @Override
    public void onPause() {
        mProxy.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProxy != null) {
            mProxy.onDestroy();
        }
    }
}
