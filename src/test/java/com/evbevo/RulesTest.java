/*
 * Checks the helpers of the tracking service, the polling service and the update receiver against
 * values recomputed here with the platform distance formula and BigDecimal rounding. This keeps
 * the expected numbers on the same arithmetic as the code. The distance test writes
 * HelloWorldModule's static status and carried distance, which getDistance reads and resets.
 */
package com.evbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.function.BiFunction;
import java.util.function.ToIntFunction;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The public rules that tracking rests on. */
public class RulesTest extends AppTestBase {

    /**
     * Location.distanceBetween writes the distance in metres into the first slot of the array, as
     * a float.
     */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        float[] d = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, d);
        return d[0];
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so round(1.23456, 4) gives 1.2346.
     */
    private static double round(double value, int places) {
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_EVEN).doubleValue();
    }

    /**
     * No speed is set on this fix, so getSpeed has to work the speed out from distance and time.
     */
    private static Location noSpeed(double lat, long millis) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(73.8);
        l.setTime(millis);
        return l;
    }

    @Test
    public void getSpeedTakesTheFixSpeedElseKmPerHourOverWholeSeconds() {
        BiFunction<Location, Location, Double> tracking = BackgroundLocationUpdateService::getSpeed;
        BiFunction<Location, Location, Double> polling = GoogleService::getSpeed;
        Location start = noSpeed(18.5, 0);
        // About 1 km north (0.009 degrees of latitude) in km to 7 places, divided by 60 s in
        // hours, 0.0166667, gives close to 60 km/h.
        double kmh = round(metres(18.5, 73.8, 18.509, 73.8) / 1000, 7) / round(60 / 3600.0, 7);
        for (BiFunction<Location, Location, Double> getSpeed : new BiFunction[]{tracking, polling}) {
            assertEquals(12.5, getSpeed.apply(fix(18.509, 73.8, 60, 12.5f), start), 1e-9);
            assertEquals(kmh, getSpeed.apply(noSpeed(18.509, 60_000), start), 1e-9);
            // 60.999 s gives the same speed as 60 s, so the elapsed time is cut to whole seconds.
            assertEquals(kmh, getSpeed.apply(noSpeed(18.509, 60_999), start), 1e-9);
        }
    }

    @Test
    public void getDistanceKeepsARunningTotal() {
        double leg = metres(18.50, 73.8, 18.51, 73.8) / 1000;

        // With status ON the carried 2.0 km is added to the leg rounded to 4 places, and then the
        // status and carried distance are cleared.
        HelloWorldModule.travelStatus = "ON";
        HelloWorldModule.travelDistance = 2.0;
        double first = BackgroundLocationUpdateService.getDistance(noSpeed(18.51, 0), noSpeed(18.50, 0));
        assertEquals(round(2.0 + round(leg, 4), 4), first, 1e-9);
        assertEquals("OFF", HelloWorldModule.travelStatus);
        assertEquals(0.0, HelloWorldModule.travelDistance, 0);
        // The second leg is added to the total returned before, so the service keeps the sum
        // between calls.
        assertEquals(round(first + round(leg, 4), 4),
                BackgroundLocationUpdateService.getDistance(noSpeed(18.52, 0), noSpeed(18.51, 0)), 1e-9);

        // The polling service rounds each leg to 10 m, so a 4 m leg adds nothing.
        assertEquals(round(leg, 2), GoogleService.getDistance(18.50, 73.8, 18.51, 73.8), 1e-9);
        assertEquals(round(leg, 2), GoogleService.getDistance(18.51, 73.8, 18.51004, 73.8), 1e-9);
        // The polling service also keeps its sum, so a second 0.01 degree leg makes twice the
        // rounded leg.
        assertEquals(2 * round(leg, 2), GoogleService.getDistance(18.51, 73.8, 18.52, 73.8), 1e-9);
    }

    @Test
    public void batteryLevelIsLevelOverScaleElseFifty() {
        BackgroundLocationUpdateService service = Robolectric.buildService(BackgroundLocationUpdateService.class).get();
        assertEquals(90.0, service.getBatteryLevel(), 1e-4);
        // A sticky battery intent with no level or scale extras replaces the earlier one, and the
        // fallback of 50 is returned.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        assertEquals(50.0, service.getBatteryLevel(), 0);
    }

    @Test
    public void gpsStatusFollowsTheGpsProvider() {
        assertTrue(BackgroundLocationUpdateService.checkGPSStatus(app));
        // With GPS off the check fails even though the network provider is on.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertFalse(BackgroundLocationUpdateService.checkGPSStatus(app));
    }

    @Test
    public void connectivityIsWifiMobileOrNotConnected() {
        BackgroundLocationUpdateService tracking = Robolectric.buildService(BackgroundLocationUpdateService.class).get();
        GoogleService polling = Robolectric.buildService(GoogleService.class).get();
        UpdateReceiver receiver = new UpdateReceiver();
        ToIntFunction<Context>[] checks = new ToIntFunction[]{
                (ToIntFunction<Context>) tracking::getConnectivityStatus,
                (ToIntFunction<Context>) polling::getConnectivityStatus,
                (ToIntFunction<Context>) receiver::getConnectivityStatus};
        // Types and codes pair by index, so Ethernet and no network (-1) both map to 0.
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET, -1};
        int[] codes = {1, 2, 0, 0};
        for (ToIntFunction<Context> check : checks) {
            for (int i = 0; i < types.length; i++) {
                network(types[i]);
                assertEquals("network type " + types[i], codes[i], check.applyAsInt(app));
            }
        }
    }
}
