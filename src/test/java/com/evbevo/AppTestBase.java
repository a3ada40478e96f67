/*
 * Sets up a fresh phone before each test for the two location services and gives the tests small
 * helpers to drive it. startPhone clears the statics that HelloWorldModule and both services
 * share. It points ApiClient at a MockWebServer whose replies follow replyCode and replyDelay, and
 * grants location permission, an enabled GPS provider, Wi-Fi and a battery level. Tests sign a
 * user in, call start, feed fixes, then read what reached the backend through request, body,
 * points and at. stopPhone cancels the timers of each started service, found by reflection, and
 * shuts the server down.
 */
package com.evbevo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs the app as a phone would: MockWebServer plays the backend, Robolectric's LocationManager
 * gives the fixes, and a sticky battery broadcast is in place.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Request paths for the live-position PUT, the route-position PUT and the patroller bulk
     * upload. Tests compare them with RecordedRequest.getPath.
     */
    static final String LIVE = "/fefacade/api/ext/updateuserlatlong";
    static final String ROUTE = "/fefacade/api/user/updateLatLong";
    static final String BULK = "/fefacade/api/petroller/bulkupdate";

    protected Application app;
    protected MockWebServer backend;
    protected ShadowLocationManager gps;
    /**
     * Volatile because MockWebServer's dispatch thread reads it while a test changes it. A change
     * holds for every later reply until the test changes it again.
     */
    protected volatile int replyCode = 200;
    /** How long the backend holds each reply, so that an upload stays in flight. */
    protected volatile long replyDelay = 0;
    /**
     * The controllers made by start, kept in start order. controller(i) indexes into this list and
     * stopPhone walks it.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    @Before
    public void startPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Statics outlive a test, so each public field of HelloWorldModule is cleared: double
        // fields are set to 0.0 and the rest to null.
        for (Field f : HelloWorldModule.class.getFields()) {
            f.set(null, f.getType() == double.class ? (Object) 0.0 : null);
        }
        // Both services keep their point buffer, distance totals and speed in private statics.
        // Each test therefore starts them from an empty list and zeros through reflection. A
        // renamed field makes getDeclaredField throw NoSuchFieldException.
        for (Class<?> c : new Class<?>[]{BackgroundLocationUpdateService.class, GoogleService.class}) {
            setStatic(c, "arrayListLatLngEntities", new ArrayList<LatLngEntity>());
            setStatic(c, "distanceOld", 0.0);
            setStatic(c, "distanceTotal", 0.0);
            setStatic(c, "speed", 0.0);
        }
        // Puts the speed-alarm statics back to their starting values, so that state left by one
        // test's alarm does not reach the next test.
        BackgroundLocationUpdateService.timeCalForSpeed = 0;
        BackgroundLocationUpdateService.isPlaying = true;
        SpeedVoilationReceiver.mMediaPlayer = null;

        backend = new MockWebServer();
        backend.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Holds each reply replyDelay ms, then answers with replyCode and the body "done".
                // The hold lets a test keep an upload in flight.
                Thread.sleep(replyDelay);
                return new MockResponse().setResponseCode(replyCode).setBody("done");
            }
        });
        backend.start();
        // Must come before any service starts. provideRetrofit reads BASE_URL on each call, so any
        // Retrofit built after this line uses this server's random port.
        ApiClient.BASE_URL = backend.url("/").toString();

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Sticky, so the broadcast stays available after it is sent. Level 45 of scale 50 gives
        // the 90.0 battery percentage that the points carry.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        gps = shadowOf(app.getSystemService(LocationManager.class));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Wi-Fi stays the active network until a test calls network again.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void stopPhone() throws Exception {
        // The services' timers run until the service is destroyed; stop them between tests.
        for (ServiceController<? extends Service> c : services) {
            for (Timer t : timers(c.get())) {
                t.cancel();
            }
        }
        backend.shutdown();
    }

    /**
     * Collects each field of exactly type Timer that the service's own class declares, read
     * through reflection whatever its access. Fields of superclasses are not searched.
     */
    static List<Timer> timers(Service service) throws Exception {
        List<Timer> timers = new ArrayList<>();
        for (Field f : service.getClass().getDeclaredFields()) {
            if (f.getType() == Timer.class) {
                f.setAccessible(true);
                timers.add((Timer) f.get(service));
            }
        }
        return timers;
    }

    /** A cancelled Timer refuses new tasks. */
    static boolean cancelled(Timer timer) {
        try {
            // On a live timer this leaves an empty task due in 60 s, which stopPhone's cancel
            // removes. On a cancelled timer, schedule throws IllegalStateException.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60_000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    /**
     * Sets a static field of any access. The value must match the field's type, boxed for
     * primitives, as 0.0 is for a double.
     */
    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Signs in a patroller with the given role. travelStatus "OFF" leaves the distance unseeded,
     * and checkInprogrssData "check" is what lets checkValid upload.
     */
    void signInPatroller(String role) {
        HelloWorldModule.logInOut = "true";
        HelloWorldModule.username = "asha";
        HelloWorldModule.authToken = "Bearer t1";
        HelloWorldModule.userRole = role;
        HelloWorldModule.patrollerlogInOut = "true";
        HelloWorldModule.patrollerID = "P-7";
        HelloWorldModule.patrollerUsername = "asha.p";
        HelloWorldModule.patrollerRouteID = "R-1";
        HelloWorldModule.patrollerRouteName = "Ring road";
        HelloWorldModule.travelStatus = "OFF";
        HelloWorldModule.routeStatus = "Idle";
        HelloWorldModule.checkInprogrssData = "check";
    }

    /** A user of another role on a route, with no live-position account. */
    void signInOnRoute() {
        HelloWorldModule.logInOut = "true";
        HelloWorldModule.userRole = "Technician";
        HelloWorldModule.routeStatus = "Enroute";
        HelloWorldModule.routeUsername = "tech1";
        HelloWorldModule.routeAuthToken = "Bearer r9";
        HelloWorldModule.routeTicketId = "T-42";
    }

    /** A type of -1 means no active network. */
    void network(int type) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A null network info clears the active network; any other type is reported as connected.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    <T extends Service> T start(Class<T> type, Intent intent) {
        // Creates the service and delivers one start command with flags 0 and startId 1. The
        // controller is recorded so stopPhone can cancel its timers.
        ServiceController<T> c = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        services.add(c);
        try {
            Thread.sleep(200); // lets the timers' first tick, 5 ms after onCreate, be posted
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Runs what the timers have posted to the main looper.
        idle();
        return c.get();
    }

    ServiceController<? extends Service> controller(int i) {
        return services.get(i);
    }

    /**
     * Runs every main-looper task that is due now without moving the clock. idleFor instead moves
     * Robolectric's clock on by the given seconds and runs whatever falls due.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Builds a GPS fix accurate to 5 m whose wall time and elapsed time both advance with seconds.
     * For example, seconds 5 and 20 m/s give time 1_700_000_005_000 ms, elapsed 5 000 000 000 ns,
     * and 72 km/h.
     */
    static Location fix(double lat, double lng, long seconds, float metresPerSecond) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setSpeed(metresPerSecond);
        l.setTime(1_700_000_000_000L + seconds * 1000);
        l.setElapsedRealtimeNanos(seconds * 1_000_000_000L);
        return l;
    }

    /** Hands a fix to the GPS provider, as the phone's receiver would. */
    void feed(Location l) {
        // simulateLocation passes the fix to the registered listeners; idle then runs what they
        // posted.
        gps.simulateLocation(l);
        idle();
    }

    RecordedRequest request() throws InterruptedException {
        // Waits up to 5 s for the next request in arrival order. Each call consumes one request.
        RecordedRequest r = backend.takeRequest(5, TimeUnit.SECONDS);
        if (r == null) {
            throw new AssertionError("the backend got no request");
        }
        return r;
    }

    /** Fails if a request reaches the backend within a short while. */
    void assertNoRequest() throws InterruptedException {
        // A request that arrives later than 500 ms is not caught here and is left for the next
        // request() call.
        RecordedRequest r = backend.takeRequest(500, TimeUnit.MILLISECONDS);
        if (r != null) {
            throw new AssertionError("unexpected " + r.getPath() + " " + r.getBody().readUtf8());
        }
    }

    static JsonObject body(RecordedRequest r) {
        // readUtf8 drains the recorded body, so body can be called once per request.
        return new JsonParser().parse(r.getBody().readUtf8()).getAsJsonObject();
    }

    static JsonArray points(RecordedRequest bulk) {
        return body(bulk).getAsJsonArray("patrollingLocation");
    }

    static String at(JsonArray points, int i, String field) {
        // getAsString turns JSON numbers into text too, so values compare as strings such as
        // "72.0".
        return points.get(i).getAsJsonObject().get(field).getAsString();
    }

    /** Waits for the reply's callback, which Retrofit runs on OkHttp's thread. */
    void settle() throws InterruptedException {
        // This is a wait in real time, not a check: 300 ms plus the reply hold.
        Thread.sleep(300 + replyDelay);
    }
}
