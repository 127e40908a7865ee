package com.dalnoren.analytics;

import android.util.Log;

/**
 * Stand-in for the analytics service that the viewer reports playback events to. The service
 * itself is not part of this project, so each event is only written to the log.
 */
public class AnalyticsTracker {

    public void trackEvent(String category, String action, String label, long value) {
        Log.i("AnalyticsTracker", category + "/" + action + "/" + label + "/" + value);
    }
}
