// Stand-in for Google Analytics' tracker (not served): queues page views and events during a
// session and logs them when dispatched.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

    private final List<String> hits = new ArrayList<String>();
    private String accountId;

    public static GoogleAnalyticsTracker getInstance() {
        return instance;
    }

    /**
     * The period is ignored: the real tracker dispatches on that timer, but here hits only leave
     * through dispatch().
     */
    public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
    }

    public synchronized void trackPageView(String page) {
        hits.add("page " + page);
    }

    public synchronized void trackEvent(String category, String action, String label, int value) {
        hits.add("event " + category + "/" + action + "/" + label + "=" + value);
    }

    public synchronized boolean dispatch() {
        for (String hit : hits) {
            Log.i("GoogleAnalytics", accountId + " " + hit);
        }
        hits.clear();
        return true;
    }

    public synchronized void stopSession() {
    }

    public void stop() {
    }
}
