// Stand-in for CyberLink's org.cybergarage.upnp.Service: one service of a dongle, giving its
// control actions.
package org.cybergarage.upnp;

public class Service {
    private final Device mDevice;
    private final String mServiceType;

    Service(Device device, String serviceType) {
        mDevice = device;
        mServiceType = serviceType;
    }

    public Action getAction(String name) {
        return new Action(mDevice, name);
    }

    /** The allowedValueRange maximum of a state variable (RenderingControl's Volume), or null. */
    public String getStateVariableMaximum(String name) {
        return Tv.RENDERING_CONTROL.equals(mServiceType) && "Volume".equals(name) ? String.valueOf(Tv.MAX_VOLUME) : null;
    }
}
