/*
 * Drives GoogleService, which reports the provider's last known fix on timer ticks rather than on
 * fed fixes. The tests check its live PUT, patroller buffering, checkValid uploads and shutdown.
 * Starting the service runs the first tick, so a signed-in user's live position arrives without
 * any feed. networkCheck is called directly with a position's latitude and longitude strings and
 * its Location. This shows which users are buffered and which get a route PUT.
 */
package com.evbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Timer;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class GoogleServiceTest extends AppTestBase {

    private GoogleService startPolling() {
        return start(GoogleService.class, new Intent(app, GoogleService.class));
    }

    @Test
    public void tickReportsTheLastKnownFixAndCheckValidUploadsIt() throws Exception {
        signInPatroller("Patroller");
        // The trip's ID comes later, so the first 60 s tick, which races the position tick, has
        // nothing to upload.
        HelloWorldModule.patrollerID = null;
        // The tick reads this last known fix; no fix is fed.
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(18.5204, 73.8567, 0, 0));
        startPolling();
        RecordedRequest live = request();
        assertEquals(LIVE, live.getPath());
        assertEquals("Bearer t1", live.getHeader("Authorization"));
        assertEquals("18.5204", body(live).get("lattitude").getAsString());
        // Set after the first tick, so the checkValid below has the trip ID.
        HelloWorldModule.patrollerID = "P-7";

        HelloWorldModule.checkInprogrssData = "no";
        GoogleService.checkValid();
        assertNoRequest();

        HelloWorldModule.checkInprogrssData = "check";
        GoogleService.checkValid();
        RecordedRequest bulk = request();
        assertEquals(BULK, bulk.getPath());
        JsonObject b = body(bulk);
        assertEquals("asha", b.get("userName").getAsString());
        assertEquals("P-7", b.get("patrollerTravellId").getAsString());
        assertEquals("inprogress", b.get("status").getAsString());
        JsonArray p = b.getAsJsonArray("patrollingLocation");
        assertEquals(1, p.size());
        assertEquals("73.8567", at(p, 0, "longitude"));
        // Speed in m/s as the fix gives it; this fix is at rest.
        assertEquals("0.0", at(p, 0, "speed"));
    }

    @Test
    public void patrollerPointsCarryTheSpeedOfTheReportedFix() throws Exception {
        signInPatroller("Patroller");
        HelloWorldModule.logInOut = "false";
        network(-1); // the 60 s upload waits for a network
        // An 8 m/s fix: the point reports 8.0 with no km/h conversion.
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(18.5204, 73.8567, 0, 8));
        startPolling();
        network(ConnectivityManager.TYPE_WIFI);
        // Back online, checkValid sends the point the tick buffered.
        GoogleService.checkValid();
        assertEquals("8.0", at(points(request()), 0, "speed"));
    }

    @Test
    public void stoppingEndsTheTimersAndTheListener() throws Exception {
        GoogleService service = startPolling();
        assertFalse(gps.getLocationUpdateListeners().isEmpty());
        controller(0).destroy();
        // Unlike in BackgroundLocationUpdateService, the listener is removed at once on destroy.
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        for (Timer t : timers(service)) {
            assertTrue(cancelled(t));
        }
    }

    @Test
    public void onlyLoggedInPatrollersAreBufferedAndOtherRolesSendTheRoute() throws Exception {
        signInPatroller("Patroller");
        HelloWorldModule.logInOut = "false";
        GoogleService service = startPolling();
        // Of the four calls, only the last one ends up in the upload: it is offline, with
        // patrollerlogInOut "true" and role Patroller. The others are neither buffered nor sent.
        service.networkCheck("18.1", "73.1", fix(18.1, 73.1, 0, 0));
        HelloWorldModule.patrollerlogInOut = "false";
        service.networkCheck("18.2", "73.2", fix(18.2, 73.2, 30, 0));
        HelloWorldModule.patrollerlogInOut = "true";
        HelloWorldModule.userRole = "2W Rider";
        service.networkCheck("18.3", "73.3", fix(18.3, 73.3, 60, 0));
        HelloWorldModule.userRole = "Patroller";
        network(-1);
        service.networkCheck("18.4", "73.4", fix(18.4, 73.4, 90, 0));
        assertNoRequest();

        network(ConnectivityManager.TYPE_MOBILE);
        GoogleService.checkValid();
        JsonArray p = points(request());
        assertEquals(1, p.size());
        assertEquals("18.4", at(p, 0, "lattitude"));

        signInOnRoute();
        // A null username does not stop the route PUT, which carries routeUsername.
        HelloWorldModule.username = null;
        service.networkCheck("18.5", "73.5", fix(18.5, 73.5, 120, 0));
        RecordedRequest route = request();
        assertEquals(ROUTE, route.getPath());
        // As in the other service, the route PUT has no Accept header.
        assertEquals(null, route.getHeader("Accept"));
        JsonObject b = body(route);
        assertEquals("T-42", b.get("ticketId").getAsString());
        assertEquals("18.5", b.get("currentLattitude").getAsString());
    }
}
