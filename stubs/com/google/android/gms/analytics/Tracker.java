// Stand-in for the analytics service's tracker (the service is not served here): each hit only
// goes to the debug log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(hit);
        if (screenName != null) {
            sent.put("screenName", screenName);
        }
        Log.d("Tracker", "hit " + sent);
    }
}
