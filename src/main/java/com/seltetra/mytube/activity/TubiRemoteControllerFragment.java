package com.seltetra.mytube.activity;

import android.support.v4.app.Fragment;

/**
 * The full-screen host of the remote-control panel, which the panel does not close when the last
 * device leaves. Nothing shows it yet; the panel only checks for it.
 */
public class TubiRemoteControllerFragment extends Fragment {
}
