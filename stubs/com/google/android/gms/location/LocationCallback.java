/*
 * Stand-in for Google Play services, which is another app on a phone and cannot run here.
 * Written from the callers in com.evbevo, with only the members they use.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
