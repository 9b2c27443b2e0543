// Stand-in for OneSignal's notification: e() is its launch URL, b() its additional data.
package com.onesignal;

import org.json.JSONObject;

public class a1_2 {
    private final String launchUrl;
    private final JSONObject additionalData;

    public a1_2(String launchUrl, JSONObject additionalData) {
        this.launchUrl = launchUrl;
        this.additionalData = additionalData;
    }

    public String e() {
        return launchUrl;
    }

    public JSONObject b() {
        return additionalData;
    }
}
