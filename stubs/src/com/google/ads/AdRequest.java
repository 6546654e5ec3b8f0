// Stand-in for AdMob's ad request (an ad service is not rebuilt): the placeholder ads need none of
// what is set on it.
package com.google.ads;

import android.location.Location;

public class AdRequest {
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    public enum ErrorCode { INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR }

    /**
     * AdMob's request keeps these; this stub drops them.
     */
    public void addTestDevice(String device) {
    }

    public void setLocation(Location location) {
    }
}
