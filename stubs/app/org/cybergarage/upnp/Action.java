// Stand-in for CyberLink's org.cybergarage.upnp.Action: a control action with its arguments,
// posted to the dongle; the answer's out-arguments are read back with getArgumentValue.
package org.cybergarage.upnp;

import java.util.HashMap;
import java.util.Map;

public class Action {
    private final Device mDevice;
    private final String mName;
    private final Map<String, String> mArguments = new HashMap<>();

    Action(Device device, String name) {
        mDevice = device;
        mName = name;
    }

    public void setArgumentValue(String name, String value) {
        mArguments.put(name, value);
    }

    public String getArgumentValue(String name) {
        return mArguments.get(name);
    }

    /** False when the dongle is gone from the network or answers an error. */
    public boolean postControlAction() {
        return Network.isOn(mDevice.mTv) && mDevice.mTv.invoke(mName, mArguments);
    }
}
