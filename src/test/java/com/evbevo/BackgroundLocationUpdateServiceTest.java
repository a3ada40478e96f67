/*
 * Drives BackgroundLocationUpdateService through fed GPS fixes and checks what each kind of
 * signed-in user sends. Non-patroller roles get a live or route position PUT for each accurate
 * fix. Patrollers are signed in with logInOut "false" so that no live PUT gets in the way; their
 * fixes are buffered and sent in bulk, either by the 30 s timer or by checkValid. Further tests
 * cover error replies and offline fixes, the no-rest flag, the speed alarm and GPS-off points.
 * Others cover what stopping does to the timers, the listeners and the last record.
 */
package com.evbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Vibrator;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class BackgroundLocationUpdateServiceTest extends AppTestBase {

    /**
     * Starts the service the way MainActivity does, with an intent naming the class.
     */
    private BackgroundLocationUpdateService startTracking() {
        return start(BackgroundLocationUpdateService.class, new Intent(app, BackgroundLocationUpdateService.class));
    }

    /**
     * Supervisor is neither patroller role and routeStatus is Idle, so fixes go out as live
     * positions.
     */
    private void signInOtherRole() {
        HelloWorldModule.logInOut = "true";
        HelloWorldModule.username = "ravi";
        HelloWorldModule.authToken = "Bearer t2";
        HelloWorldModule.userRole = "Supervisor";
        HelloWorldModule.routeStatus = "Idle";
    }

    /** A signed-in patroller whose live position is not sent, so only bulk uploads arrive. */
    private void signInQuietPatroller(String role) {
        signInPatroller(role);
        HelloWorldModule.logInOut = "false";
    }

    @Test
    public void accurateFixSendsTheLivePosition() throws Exception {
        signInOtherRole();
        startTracking();
        feed(fix(18.5204, 73.8567, 0, 0));

        RecordedRequest r = request();
        assertEquals("PUT", r.getMethod());
        assertEquals(LIVE, r.getPath());
        // The live PUT sends Accept application/json; the route PUT sends no Accept header.
        assertEquals("application/json", r.getHeader("Accept"));
        assertTrue(r.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("Bearer t2", r.getHeader("Authorization"));
        JsonObject b = body(r);
        assertEquals("ravi", b.get("username").getAsString());
        assertEquals("18.5204", b.get("lattitude").getAsString());
        assertEquals("73.8567", b.get("longitude").getAsString());
    }

    @Test
    public void poorFixOrNoSignInSendsNothingAndTrackingGoesOn() throws Exception {
        signInOtherRole();
        startTracking();
        Location poor = fix(18.52, 73.85, 0, 0);
        // 25 m accuracy is too coarse, while fix's 5 m passes.
        poor.setAccuracy(25);
        feed(poor);
        assertNoRequest();

        // With no sign-in the fix is dropped, but the listener stays registered, as the third fix
        // proves.
        HelloWorldModule.logInOut = null;
        feed(fix(18.53, 73.85, 10, 0));
        assertNoRequest();

        HelloWorldModule.logInOut = "true";
        feed(fix(18.54, 73.85, 20, 0));
        assertEquals("18.54", body(request()).get("lattitude").getAsString());
    }

    @Test
    public void patrollerFixesAreBufferedAndUploadedEvery30Seconds() throws Exception {
        signInQuietPatroller("2W Rider");
        // "ON" with 1.5 km seeds the running total once; the end of the test checks that it was
        // switched back to OFF.
        HelloWorldModule.travelStatus = "ON";
        HelloWorldModule.travelDistance = 1.5;
        // Taken before start because the upload timer counts in real time from onCreate.
        long created = System.nanoTime();
        startTracking();
        Location first = fix(18.5000, 73.8000, 0, 0);
        Location fast = fix(18.5010, 73.8000, 5, 20);
        feed(first);
        feed(fast);
        feed(fix(18.5020, 73.8000, 10, 2));
        assertNoRequest();

        RecordedRequest r = null;
        // Polls for up to 35 s of real time, idling the main looper between tries so that posted
        // work runs.
        while (r == null && System.nanoTime() - created < TimeUnit.SECONDS.toNanos(35)) {
            idle();
            r = backend.takeRequest(200, TimeUnit.MILLISECONDS);
        }
        // Arriving after 29 s shows that the timer sent the upload, not a fed fix.
        assertTrue("the 30 s upload came", r != null && System.nanoTime() - created > TimeUnit.SECONDS.toNanos(29));
        assertEquals(BULK, r.getPath());
        assertEquals("Bearer t1", r.getHeader("Authorization"));
        JsonObject b = body(r);
        assertEquals("asha.p", b.get("userName").getAsString());
        assertEquals("P-7", b.get("patrollerTravellId").getAsString());
        assertEquals("R-1", b.get("routeId").getAsString());
        assertEquals("Ring road", b.get("routeName").getAsString());
        assertEquals("inprogress", b.get("status").getAsString());
        JsonArray p = b.getAsJsonArray("patrollingLocation");
        assertEquals(3, p.size());

        float[] leg = new float[1];
        Location.distanceBetween(first.getLatitude(), first.getLongitude(), fast.getLatitude(), fast.getLongitude(), leg);
        // Expected km: 1.5 plus the first leg (0.001° of latitude, about 0.11 km), rounded to 4
        // places half-even as the service's value is.
        double total = 1.5 + new BigDecimal(leg[0] * 0.001).setScale(4, RoundingMode.HALF_EVEN).doubleValue();
        // The first fix has no earlier leg, so it reports 0.0; the third point repeats the second
        // point's total.
        assertEquals("0.0", at(p, 0, "travellDistance"));
        // 20 m/s × 3.6 = 72.0 km/h.
        assertEquals("72.0", at(p, 1, "mobileSpeed"));
        assertEquals("Yes", at(p, 1, "suddenAccelerationYesNo"));
        // (20 − 0) m/s over the 5 s between fixes gives 4.
        assertEquals("4", at(p, 1, "suddenAcceleration"));
        assertEquals(total, Double.parseDouble(at(p, 1, "travellDistance")), 1e-9);
        assertEquals("Yes", at(p, 2, "suddenBrakingYesNo"));
        // (2 − 20) m/s over 5 s gives −3.6.
        assertEquals("-3.6", at(p, 2, "suddenBraking"));
        assertEquals(total, Double.parseDouble(at(p, 2, "travellDistance")), 1e-9);
        assertEquals("No", at(p, 2, "noRestDriveFlag"));
        assertEquals("90.0", at(p, 2, "batteryPercentage"));
        assertEquals("ON", at(p, 2, "GPSONOFF"));
        // The seed is taken only once.
        assertEquals("OFF", HelloWorldModule.travelStatus);

        settle();
        // A successful upload empties the buffer, so a further checkValid has nothing to send.
        BackgroundLocationUpdateService.checkValid();
        assertNoRequest();
    }

    @Test
    public void errorReplyKeepsThePointsAndOfflineFixesGoWithTheNextUpload() throws Exception {
        signInQuietPatroller("Patroller");
        // Every reply fails until replyCode is set back to 200.
        replyCode = 500;
        startTracking();
        feed(fix(18.50, 73.80, 0, 0));
        // The fix that arrives offline is buffered, not lost.
        network(-1);
        feed(fix(18.51, 73.80, 10, 0));
        network(ConnectivityManager.TYPE_MOBILE);

        BackgroundLocationUpdateService.checkValid();
        // The 500 reply leaves both points in the buffer, so the next upload sends them again.
        assertEquals(2, points(request()).size());
        settle();
        replyCode = 200;
        // Holds the reply 500 ms so the next fix arrives while this upload is still in flight.
        replyDelay = 500;
        BackgroundLocationUpdateService.checkValid();
        JsonArray p = points(request());
        assertEquals(2, p.size());
        assertEquals("18.51", at(p, 1, "lattitude"));
        // A fix that comes while that upload is in flight goes with the next one.
        feed(fix(18.52, 73.80, 20, 0));
        settle();
        BackgroundLocationUpdateService.checkValid();
        p = points(request());
        assertEquals(1, p.size());
        assertEquals("18.52", at(p, 0, "lattitude"));
        // After the last successful upload nothing is left to send.
        settle();
        BackgroundLocationUpdateService.checkValid();
        assertNoRequest();
    }

    @Test
    public void noRestFlagAfterTwoHoursOfDrivingUnlessAQuarterHourRest() throws Exception {
        signInQuietPatroller("Patroller");
        startTracking();
        // The 7201 s between the first two fixes at 2 m/s is just over two hours (7200 s), so only
        // the second point is flagged. The 0 m/s fix at 14901 s is a stop.
        long[] seconds = {0, 7201, 7206, 14000, 14901, 15303};
        float[] speeds = {2, 2, 2, 2, 0, 2};
        for (int i = 0; i < seconds.length; i++) {
            feed(fix(18.5, 73.8, seconds[i], speeds[i]));
        }
        BackgroundLocationUpdateService.checkValid();
        JsonArray p = points(request());
        String flags = "";
        for (int i = 0; i < p.size(); i++) {
            flags += at(p, i, "noRestDriveFlag") + " ";
        }
        // Each flag is followed by a space, including the last one.
        assertEquals("No Yes No No No No ", flags);
    }

    @Test
    public void otherRoleOnARouteSendsTheRoutePosition() throws Exception {
        signInOnRoute();
        startTracking();
        feed(fix(18.5204, 73.8567, 0, 0));

        RecordedRequest r = request();
        assertEquals(ROUTE, r.getPath());
        // The route PUT has no Accept header.
        assertNull(r.getHeader("Accept"));
        assertEquals("Bearer r9", r.getHeader("Authorization"));
        JsonObject b = body(r);
        assertEquals("tech1", b.get("username").getAsString());
        assertTrue(b.get("latlongDate").getAsString().matches("\\d\\d/\\d\\d/\\d{4}"));
        assertTrue(b.get("latlongTime").getAsString().matches("\\d\\d:\\d\\d:\\d\\d"));
        // eta is "0" here.
        assertEquals("0", b.get("eta").getAsString());
        assertEquals("T-42", b.get("ticketId").getAsString());
        assertEquals("18.5204", b.get("currentLattitude").getAsString());
        assertEquals("73.8567", b.get("currentLongitude").getAsString());
        // One fix gives one route PUT, with no live or bulk request.
        assertNoRequest();
    }

    @Test
    public void overAMinuteAbove60SoundsTheAlarmUntilTheSpeedDrops() throws Exception {
        signInQuietPatroller("Patroller");
        // Registers 1000 ms of sound for the default alarm URI so that MediaPlayer.create in
        // SpeedVoilationReceiver can prepare it under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        startTracking();

        // Seconds and m/s: 20 m/s is 72 km/h, 10 m/s is 36 km/h.
        long[][] fixes = {{0, 20}, {31, 20}, {62, 20}, {67, 10}, {72, 20}, {77, 10}, {108, 20}, {134, 20}, {139, 20}};
        int sounded = 0;
        MediaPlayer player = null;
        for (long[] f : fixes) {
            long t = f[0];
            // Read before feeding, since the alarm is due 1 s after the fix is handled.
            long now = System.currentTimeMillis();
            feed(fix(18.5, 73.8, t, f[1]));
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            // Only the fixes at 62 s and 139 s end more than a minute above 60 km/h.
            assertEquals("alarm at " + t, t == 62 || t == 139, alarm != null);
            if (alarm != null) {
                assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
                // Due 1 s after the fix, give or take 500 ms.
                assertEquals(now + 1000, alarm.getTriggerAtMs(), 500);
                // The service also vibrates for 5000 ms.
                assertEquals(5000, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
                // Firing delivers the broadcast; idle then runs SpeedVoilationReceiver.onReceive,
                // which sets mMediaPlayer.
                alarms.fireAlarm(alarm);
                idle();
                player = SpeedVoilationReceiver.mMediaPlayer;
                assertTrue(player.isPlaying());
                assertTrue(player.isLooping());
                // As on a phone, a released player throws when it is used.
                shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
                sounded++;
            }
            if (t == 67) {
                // The 36 km/h fix at 67 s has stopped and released the first player.
                assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
            }
        }
        // Exactly two alarms sound across the nine fixes.
        assertEquals(2, sounded);
    }

    @Test
    public void gpsOffIsReportedEveryFiveSeconds() throws Exception {
        signInQuietPatroller("Patroller");
        startTracking();
        feed(fix(18.5, 73.8, 0, 0));
        // Five seconds with GPS on and no new fix add no point.
        idleFor(5);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Ten seconds with GPS off add two points, one per 5 s. Each repeats the last position at
        // 0.0 km/h.
        idleFor(10);

        BackgroundLocationUpdateService.checkValid();
        JsonArray p = points(request());
        assertEquals(3, p.size());
        assertEquals("ON", at(p, 0, "GPSONOFF"));
        for (int i = 1; i < 3; i++) {
            assertEquals("OFF", at(p, i, "GPSONOFF"));
            assertEquals("0.0", at(p, i, "mobileSpeed"));
            assertEquals("18.5", at(p, i, "lattitude"));
        }
    }

    @Test
    public void stoppingUploadsAFinalRecordAndRemovesUpdatesLater() throws Exception {
        signInQuietPatroller("Patroller");
        BackgroundLocationUpdateService service = startTracking();
        feed(fix(18.5, 73.8, 0, 0));
        controller(0).destroy();
        for (Timer t : timers(service)) {
            // Destroy cancels every declared timer at once.
            assertTrue(cancelled(t));
        }

        JsonArray p = points(request());
        // The fix plus a closing record appended on destroy.
        assertEquals(2, p.size());
        assertEquals("false", at(p, 1, "serviceIsRunning"));
        assertEquals(at(p, 1, "lastLatLongUpdateDate"), at(p, 1, "serviceDatetime"));
        // Updates are still registered right after destroy and are gone 5 s later.
        assertFalse(gps.getLocationUpdateListeners().isEmpty());
        idleFor(5);
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void stoppingBeforeAnyFixStillRemovesUpdates() throws Exception {
        signInQuietPatroller("Patroller");
        startTracking();
        assertFalse(gps.getLocationUpdateListeners().isEmpty());
        controller(0).destroy();
        idleFor(5);
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        // With no fix buffered, stopping uploads nothing.
        assertNoRequest();
    }

    @Test
    public void aSecondStartCommandTracksEachFixOnce() throws Exception {
        signInQuietPatroller("Patroller");
        startTracking();
        // A second start command with startId 2 must not register a second listener, or each fix
        // would be buffered twice.
        controller(0).startCommand(0, 2);
        idle();
        feed(fix(18.5, 73.8, 0, 0));
        BackgroundLocationUpdateService.checkValid();
        assertEquals(1, points(request()).size());
    }

    @Test
    public void checkValidUploadsOnlyWhenAskedTo() throws Exception {
        signInQuietPatroller("Patroller");
        startTracking();
        feed(fix(18.5, 73.8, 0, 0));
        // Any value other than "check" makes checkValid send nothing.
        HelloWorldModule.checkInprogrssData = "no";
        BackgroundLocationUpdateService.checkValid();
        assertNoRequest();

        HelloWorldModule.checkInprogrssData = "check";
        BackgroundLocationUpdateService.checkValid();
        assertEquals(1, points(request()).size());
    }
}
