// Stand-in for CyberLink's org.cybergarage.upnp.Device as the cast SDK patched it: the control
// point's view of one dongle found on the network, with the dongle's description (friendly name,
// chip id, chip limit) and what the app last learned of its playback (play state, media info).
package org.cybergarage.upnp;

import com.seltetra.cable.MediaInfo;

public class Device {
    /** How long after a new play the dongle's media info may still be the old one. */
    private static final long PLAY_LOADING_MS = 5000;

    final Tv mTv;
    private String mFriendlyName;
    private volatile String mPlayState;
    private volatile MediaInfo mCurrentMediaInfo;
    private volatile long mPlayingSetAt;

    Device(Tv tv) {
        mTv = tv;
        mFriendlyName = tv.name;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public void setFriendlyName(String name) {
        mFriendlyName = name;
    }

    public String getChipId() {
        return mTv.chipId;
    }

    /** The chip limit the dongle reports in its description (101), or 0. */
    public int getChipLimit() {
        return mTv.chipLimit;
    }

    public String getDeviceClassify() {
        return "dongle";
    }

    public Service getService(String serviceType) {
        boolean has = Tv.AV_TRANSPORT.equals(serviceType) || Tv.RENDERING_CONTROL.equals(serviceType)
                || Tv.COMMAND.equals(serviceType);
        return has ? new Service(this, serviceType) : null;
    }

    public String getPlayState() {
        return mPlayState;
    }

    public void setNewPlayingState(String state) {
        mPlayState = state;
        if ("PLAYING".equals(state)) {
            mPlayingSetAt = System.currentTimeMillis();
        }
    }

    public MediaInfo getCurrentMediaInfo() {
        return mCurrentMediaInfo;
    }

    public void setCurrentMediaInfo(MediaInfo info) {
        mCurrentMediaInfo = info;
    }

    public boolean playLoadingExpired() {
        return System.currentTimeMillis() - mPlayingSetAt > PLAY_LOADING_MS;
    }
}
