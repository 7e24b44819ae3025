// Stand-in for a mini-program opened by the uni-app runtime (DCloud's SDK is served by no
// registry here): what it was opened with, whether it is open, and the events it was sent.
package io.dcloud.feature.sdk;

import io.dcloud.feature.sdk.Interface.IUniMP;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UniMP implements IUniMP {
    public final String appId;
    public final String path;
    public final JSONObject extraData;
    /** Each event as "name data". */
    public final List<String> events = new ArrayList<>();
    private boolean open = true;

    UniMP(String appId, String path, JSONObject extraData) {
        this.appId = appId;
        this.path = path;
        this.extraData = extraData;
    }

    public boolean isOpen() {
        return open;
    }

    @Override
    public boolean showUniMP() {
        return open;
    }

    @Override
    public boolean closeUniMP() {
        boolean wasOpen = open;
        open = false;
        return wasOpen;
    }

    @Override
    public boolean sendUniMPEvent(String event, Object data) {
        if (open) {
            events.add(event + " " + data);
        }
        return open;
    }
}
