// Stand-in for what the uni-app runtime opens a mini-program with (DCloud's SDK is served by no
// registry here).
package io.dcloud.feature.unimp.config;

import org.json.JSONObject;

public class UniMPOpenConfiguration {
    public String path;
    public JSONObject extraData;
}
