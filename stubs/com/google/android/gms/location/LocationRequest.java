/*
 * Stand-in for Google Play services, which is another app on a phone and cannot run here.
 * Written from the callers in com.evbevo, with only the members they use.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * The platform GPS provider is asked at this interval; the fastest interval and the priority
     * change nothing there.
     */
    private long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    long getInterval() {
        return interval;
    }
}
