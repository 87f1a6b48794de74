/*
 * Sends cast commands to a UPnP renderer: each public method goes through post, which fills an
 * action of the named service and sends it, or through get, which reads one output argument of the
 * answered action. A null from post means failure, so the boolean methods return whether every
 * needed action was answered. Reading the transport state and stopping also update the Device's
 * playing state, and getMediaInfo updates its current media info.
 */
package com.seltetra.sdk;

import android.text.Html;
import android.text.TextUtils;

import com.seltetra.cable.IController;
import com.seltetra.cable.MediaInfo;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Talks to a renderer through its UPnP AVTransport and RenderingControl actions, and its vendor
 * command service for getWifi/setWifi ("key:value" commands answered by a string).
 */
public class MemoTVCastController implements IController {
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
    private static final String COMMAND = "urn:schemas-memo-com:service:MemoCommand:1";
    /**
     * Non-greedy, so only the first title in the metadata is taken.
     */
    private static final Pattern TITLE = Pattern.compile("<dc:title>(.*?)</dc:title>");

    /**
     * Posts the action with InstanceID 0 and the name/value pairs; the answered action, or null
     * when the device is missing, lacks the service or answers an error.
     */
    private static Action post(Device device, String serviceType, String name, String... args) {
        Service service = device == null ? null : device.getService(serviceType);
        if (service == null) return null;
        Action action = service.getAction(name);
        // Every action gets InstanceID 0, including the RenderingControl actions and the command
        // service's actions.
        action.setArgumentValue("InstanceID", "0");
        // args are read as name/value pairs, and an odd last name has no value and is skipped:
        // ("Channel", "Master", "X") sets only Channel.
        for (int i = 0; i + 1 < args.length; i += 2) {
            action.setArgumentValue(args[i], args[i + 1]);
        }
        return action.postControlAction() ? action : null;
    }

    private static String get(Device device, String serviceType, String name, String out, String... args) {
        Action action = post(device, serviceType, name, args);
        return action == null ? null : action.getArgumentValue(out);
    }

    @Override
    public String getTransportState(Device device) {
        String state = get(device, AV_TRANSPORT, "GetTransportInfo", "CurrentTransportState");
        // Only an answered state is stored on the device, so a failed query leaves the last known
        // state in place.
        if (state != null) device.setNewPlayingState(state);
        return state;
    }

    @Override
    public boolean play(Device device, String url, String title) {
        // The title is HTML-encoded so characters such as & or < do not break the DIDL-Lite XML;
        // getMediaInfo decodes it again.
        String metaData = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<item><dc:title>" + TextUtils.htmlEncode(title) + "</dc:title></item></DIDL-Lite>";
        // Play is sent only after SetAVTransportURI is answered; if either fails, the method
        // returns false.
        return post(device, AV_TRANSPORT, "SetAVTransportURI", "CurrentURI", url, "CurrentURIMetaData", metaData) != null
                && post(device, AV_TRANSPORT, "Play", "Speed", "1") != null;
    }

    @Override
    public boolean playSimple(Device device, String url, String title) {
        return play(device, url, title);
    }

    @Override
    public boolean pause(Device device) {
        return post(device, AV_TRANSPORT, "Pause") != null;
    }

    @Override
    public boolean goon(Device device, String position) {
        // Resumes by seeking to position first; if the seek fails, Play is never sent.
        return seek(device, position) && post(device, AV_TRANSPORT, "Play", "Speed", "1") != null;
    }

    @Override
    public boolean stop(Device device, boolean beforePlay) {
        boolean stopped = post(device, AV_TRANSPORT, "Stop") != null;
        // The state is set locally rather than queried again from the device.
        if (stopped) device.setNewPlayingState("STOPPED");
        return stopped;
    }

    @Override
    public boolean seek(Device device, String position) {
        // position is a relative time such as "00:01:30", sent with unit REL_TIME.
        return post(device, AV_TRANSPORT, "Seek", "Unit", "REL_TIME", "Target", position) != null;
    }

    /**
     * "hh:mm:ss", "NOT_IMPLEMENTED" with no media, "" without an answer.
     */
    @Override
    public String getPositionInfo(Device device) {
        String position = get(device, AV_TRANSPORT, "GetPositionInfo", "RelTime");
        return position == null ? "" : position;
    }

    /**
     * Also kept as the device's current media info.
     */
    @Override
    public MediaInfo getMediaInfo(Device device) {
        Action action = post(device, AV_TRANSPORT, "GetMediaInfo");
        if (action == null) return null;
        // String.valueOf turns missing metadata into "null", which the pattern does not match, so
        // the title becomes "". A stored "Tom &amp; Jerry" comes back as "Tom & Jerry".
        Matcher title = TITLE.matcher(String.valueOf(action.getArgumentValue("CurrentURIMetaData")));
        MediaInfo info = new MediaInfo(title.find() ? Html.fromHtml(title.group(1)).toString() : "",
                action.getArgumentValue("MediaDuration"));
        device.setCurrentMediaInfo(info);
        return info;
    }

    @Override
    public int getVoice(Device device) {
        String volume = get(device, RENDERING_CONTROL, "GetVolume", "CurrentVolume", "Channel", "Master");
        // -1 when the device gives no answer.
        return volume == null ? -1 : Integer.parseInt(volume);
    }

    @Override
    public boolean setVoice(Device device, int volume) {
        return post(device, RENDERING_CONTROL, "SetVolume", "Channel", "Master", "DesiredVolume", String.valueOf(volume)) != null;
    }

    @Override
    public int getMaxVolumeValue(Device device) {
        Service service = device == null ? null : device.getService(RENDERING_CONTROL);
        String max = service == null ? null : service.getStateVariableMaximum("Volume");
        // Taken from the maximum of the Volume state variable in the service description rather
        // than from an action; 0 when the device, the service or the maximum is missing.
        return max == null ? 0 : Integer.parseInt(max);
    }

    @Override
    public String getMute(Device device) {
        return get(device, RENDERING_CONTROL, "GetMute", "CurrentMute", "Channel", "Master");
    }

    @Override
    public boolean setMute(Device device, String mute) {
        return post(device, RENDERING_CONTROL, "SetMute", "Channel", "Master", "DesiredMute", mute) != null;
    }

    /**
     * The device's answer to the command, or null without one.
     */
    @Override
    public String getWifi(Device device, String command) {
        return get(device, COMMAND, "GetWifi", "Result", "Command", command);
    }

    @Override
    public boolean setWifi(Device device, String command) {
        // Only whether the action was answered is returned; no result string is read.
        return post(device, COMMAND, "SetWifi", "Command", command) != null;
    }
}
