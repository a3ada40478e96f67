/*
 * Runs as a started background service that polls the device position on timers and reports it to
 * a REST backend through ApiInterface. Every 30 s a timer task posts getLocation to a Handler,
 * which chooses a provider, reads the last known fix, updates the static speed and running
 * distance through calDistanceSpeed, and passes the fix to networkCheck. networkCheck requests a
 * user position update when online and a route update while the route status is "Enroute", and for
 * a logged-in patroller it appends a point to a static buffer instead. A second timer tries to
 * upload that buffer every 60 s, and checkValid lets other code trigger the same upload. Login
 * state, tokens and IDs are read from static HelloWorldModule fields.
 */
package com.evbevo;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The suppressed warning concerns getSpeed, where a long millisecond gap is divided by 1000 in
 * integer arithmetic before the division by 3600.0.
 */
@SuppressWarnings("IntegerDivisionInFloatingPointContext")
public class GoogleService extends Service implements LocationListener {
    @SuppressWarnings("FieldCanBeLocal")
    private Criteria criteria;
    public static String str_receiver = "com.evbevo";

    public static ApiInterface iApiInterface;

    /**
     * getConnectivityStatus returns one of these three codes, and networkCheck branches on them; a
     * network of any type other than Wi-Fi or mobile yields TYPE_NOT_CONNECTED, so for such fixes
     * only patroller points are kept.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    /**
     * Written only by fn_getlocation; getLocation keeps its fixes in location or in a local and
     * leaves these two unchanged.
     */
    double latitude;
    double longitude;
    /**
     * Previous fix and the start point of each speed and distance leg; getLocation replaces it
     * after forwarding every new fix.
     */
    Location oldlocation;
    /**
     * True until the first fix arrives, which then also becomes oldlocation, so the first leg runs
     * from a point to itself and measures 0 km.
     */
    boolean flag = true;

    private Handler mHandler = new Handler();
    private Timer mTimer = null;
    /**
     * Milliseconds between location polls; with the 60 s upload period below, about two points are
     * buffered per upload while fixes keep arriving.
     */
    long notify_interval = 30000;

    private Handler mHandlerPatroller = new Handler();
    private Timer mTimerPatroller = null;
    long notify_intervalPatroller = 60000;

    /**
     * Static buffer of patroller points waiting for bulk upload, shared with checkValid. A 2xx
     * upload removes the points it sent, and it is replaced when the patroller is logged out.
     * Otherwise it keeps growing across failed uploads.
     */
    private static ArrayList<LatLngEntity> arrayListLatLngEntities = new ArrayList<>();

    /**
     * Both timers fire first after 5 ms. A Timer runs its tasks on its own background thread, so
     * each task only posts work to a Handler built while the service object was constructed, and
     * the location and network calls run on that Handler's thread.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mTimer = new Timer();
        mTimer.schedule(new TimerTaskToGetLocation(), 5, notify_interval);

        System.out.println("Greetings is internet on");
        mTimerPatroller = new Timer();
        mTimerPatroller.schedule(new TimerTaskToPatroller(), 5, notify_intervalPatroller);
    }

    /**
     * Cancelling both timers stops further ticks, and removeUpdates drops the listener that every
     * getLocation tick registers again. locationManager stays null until a tick has run, hence the
     * check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
        mTimerPatroller.cancel();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }


     /**
      * Once a minute, on the Handler's thread, uploads the patroller buffer when a network is
      * active.
      */
     private class TimerTaskToPatroller extends TimerTask {
        @Override
        public void run() {
            //use a handler to publish the collected patroller locations
            mHandlerPatroller.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Unlike getConnectivityStatus, this check accepts an active network of
                        // any type.
                        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo = cm.getActiveNetworkInfo();
                        if (netInfo != null) {
                            System.out.println("Greetings is internet on");
                            //Publishing to API
                            if (HelloWorldModule.userRole != null && HelloWorldModule.patrollerlogInOut != null && HelloWorldModule.userRole.equals("Patroller")
                                    && HelloWorldModule.patrollerlogInOut.equals("true") && HelloWorldModule.patrollerID != null
                                    && arrayListLatLngEntities.size() > 0 && arrayListLatLngEntities != null) {
                                // The upload runs only for role "Patroller" with patrollerlogInOut
                                // "true", a patrollerID and at least one buffered point; the
                                // static buffer itself is passed.
                                PatrollerRouteLatlngRequest(arrayListLatLngEntities);

                            }
                        }
                    } catch (Exception e) {
                        // Catching here keeps an exception from escaping the posted runnable on
                        // the Handler's thread.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returning null means clients cannot bind, so the service is used only by starting it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * START_STICKY asks the system to recreate the service after killing it; the intent is never
     * read, including the null one a sticky restart can deliver.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }


    /**
     * Pushed fixes are only logged; positions are taken by polling getLastKnownLocation on each
     * tick.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.e("In GoogleService onLocationChanged ", " >>" + location);
    }

    /**
     * Provider changes need no handling here, because each getLocation tick checks again which
     * providers are enabled.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Every 30 s posts getLocation to mHandler, so location work leaves the Timer thread.
     */
    private class TimerTaskToGetLocation extends TimerTask {
        @Override
        public void run() {
            // The try covers only the post; exceptions raised inside getLocation occur later on
            // the Handler's thread, where only its own SecurityException catch applies.
            try {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                       getLocation();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Last fix read by fn_getlocation or by the fallback branches of getLocation; the
     * best-provider branch keeps its fix in a local.
     */
    Location location;
    boolean isGPSEnable = false;
    boolean isNetworkEnable = false;
    /**
     * Zero minimum time and distance ask the provider for updates as often as it produces them;
     * only the first best-provider request in getLocation uses 1 m instead.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;
    private static final long MIN_TIME_BW_UPDATES = 0;
    // Declaring a Location Manager
    LocationManager locationManager;

    /**
     * Reads one fix, checking GPS before network, the reverse of getLocation's fallback order. It
     * registers with a 100 ms minimum interval, stores the coordinates in latitude and longitude,
     * and forwards the fix to networkCheck without touching oldlocation, speed or distance.
     */
    private void fn_getlocation() {
        try {
            locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
            isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isGPSEnable || isNetworkEnable) {
                if (isGPSEnable) {
                    location = null;
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            100,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            Log.e("latitude", location.getLatitude() + "");
                            Log.e("longitude", location.getLongitude() + "");
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();

                            networkCheck(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), location);

                        }
                    }
                } else if (isNetworkEnable) {
                    location = null;
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            100,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {

                            Log.e("latitude", location.getLatitude() + "");
                            Log.e("longitude", location.getLongitude() + "");
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();

                            networkCheck(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), location);

                        }
                    }
                }
            }
        } catch (SecurityException e) {
            // The location calls throw SecurityException when permission is missing, and the call
            // then ends without a fix.
            e.printStackTrace();
        }
    }

    /**
     * Each tick registers this listener again, then reports the provider's last known fix. The
     * provider is the best enabled coarse, low-power one, else network, then GPS, then passive.
     * Only the best provider and the GPS fallback update speed and distance.
     */
    private void getLocation() {
        try {
            Log.e("In GoogleService getLocation", ">>");
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            if (locationManager != null) {
                // With enabledOnly true, getBestProvider considers only enabled providers and
                // returns null when it finds none; only then do the network, GPS and passive
                // branches below run.
                @SuppressLint("MissingPermission") String  provider = locationManager.getBestProvider(criteria, true);
                if (provider != null) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, 1, this);
                    Location myLocation = locationManager.getLastKnownLocation(provider);
                    Log.e("Wifi provider", provider);
                    if (myLocation != null) {
                        if (flag) {
                            oldlocation = myLocation;
                            flag = false;
                        }
                        // Speed and distance are computed before networkCheck so the buffered
                        // point carries this leg's values; oldlocation is advanced only
                        // afterwards, so the next leg starts here.
                        calDistanceSpeed(myLocation, oldlocation);
                        Log.e("Anita", String.valueOf(myLocation.getAccuracy()) + "m");
                        //Speed
                        Log.e("Anita Speed", String.valueOf(myLocation.getSpeed()) + "m");
                        //latlong
                        Log.e("Anita", myLocation.getLatitude() + "," + myLocation.getLongitude());

                        networkCheck(String.valueOf(myLocation.getLatitude()), String.valueOf(myLocation.getLongitude()), myLocation);
                        oldlocation = myLocation;
                    }
                    // Registering the same listener again replaces the request made above, so
                    // after this tick the active request has a 0 m rather than a 1 m minimum
                    // distance.
                    locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            if (flag) {
                                oldlocation = location;
                                flag = false;
                            }

                            Log.e("latitude", location.getLatitude() + "");
                            Log.e("longitude", location.getLongitude() + "");
                            networkCheck(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), location);
                            oldlocation = location;

                        }
                    }
                } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            if (flag) {
                                oldlocation = location;
                                flag = false;
                            }

                            // Like the best-provider branch, this updates speed and
                            // distanceTotal. Positions from the other fallbacks carry the last
                            // values.
                            calDistanceSpeed(location,oldlocation);

                            Log.e("latitude", location.getLatitude() + "");
                            Log.e("longitude", location.getLongitude() + "");
                            networkCheck(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), location);
                            oldlocation = location;
                        }
                    }
                } else if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                    locationManager.requestLocationUpdates(
                            LocationManager.PASSIVE_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                        if (location != null) {
                            if (flag) {
                                oldlocation = location;
                                flag = false;
                            }

                            Log.e("latitude", location.getLatitude() + "");
                            Log.e("longitude", location.getLongitude() + "");
                            networkCheck(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), location);
                            oldlocation = location;
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void fn_update(String latitude, String longitude) {
        Log.e("send data", "Brodcast");
    }

    /**
     * The Wi-Fi and mobile branches do the same work: a user position request, then either a
     * buffered point for a logged-in patroller or a route update when routeStatus is "Enroute".
     * Offline, only the patroller point is kept. userRole, patrollerlogInOut and routeStatus must
     * be non-null; for example, a null userRole throws at the first comparison, the final catch
     * absorbs it, and the fix is neither sent nor buffered.
     */
    public void networkCheck(String lattitude, String longitude, Location location) {
        try {
            int networkStatus = getConnectivityStatus(getApplicationContext());

            // Each buffered point gets this device-clock timestamp in yyyy-MM-dd HH:mm:ss form
            // next to the fix's own time; the two can differ when the last known fix is old.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentDateandTime = sdf1.format(new Date());

            // This check runs before the network branches, so the first fix after a patroller logs
            // out empties the buffer even when offline.
            if (HelloWorldModule.userRole.equals("Patroller") && HelloWorldModule.patrollerlogInOut.equals("false")) {
                arrayListLatLngEntities = new ArrayList<>();
            }

            if (networkStatus == TYPE_WIFI) {
                Log.e("Wifi brodacst lat", "" + lattitude);
                Log.e("Wifi brodacst long", "" + longitude);
                // The user position update is requested for every role, a patroller included.
                LatlngRequest(lattitude, longitude);

                // A logged-in patroller's point is only buffered here for the timer to upload; the
                // route update is sent only when this case does not apply.
                if (HelloWorldModule.userRole.equals("Patroller") && HelloWorldModule.patrollerlogInOut.equals("true")) {
                    LatLngEntity latLngEntity = new LatLngEntity();
                    latLngEntity.setLattitude(lattitude);
                    latLngEntity.setLongitude(longitude);
                    //Travell Distance
                    latLngEntity.setTravellDistance(""+distanceTotal);
                    //speed
                    latLngEntity.setSpeed(""+speed);
                    //Time in millisecond
                    latLngEntity.setTime(""+location.getTime());
                    //Date Time
                    latLngEntity.setLastLatLongUpdateDate(currentDateandTime);
                    arrayListLatLngEntities.add(latLngEntity);
                } else if (HelloWorldModule.routeStatus.equals("Enroute")) {
                    RouteLatlngRequest(lattitude, longitude);
                }
            } else if (networkStatus == TYPE_MOBILE) {
                Log.e("Mobile brodacst lat", "" + lattitude);
                Log.e("Mobile brodacst long", "" + longitude);
                LatlngRequest(lattitude, longitude);

                if (HelloWorldModule.userRole.equals("Patroller") && HelloWorldModule.patrollerlogInOut.equals("true")) {
                    LatLngEntity latLngEntity = new LatLngEntity();
                    latLngEntity.setLattitude(lattitude);
                    latLngEntity.setLongitude(longitude);
                    //Travell Distance
                    latLngEntity.setTravellDistance(""+distanceTotal);
                    //speed
                        latLngEntity.setSpeed(""+speed);
                    //Time in millisecond
                    latLngEntity.setTime(""+location.getTime());
                    //Date Time
                    latLngEntity.setLastLatLongUpdateDate(currentDateandTime);
                    arrayListLatLngEntities.add(latLngEntity);
                } else if (HelloWorldModule.routeStatus.equals("Enroute")) {
                    RouteLatlngRequest(lattitude, longitude);
                }
            } else if (networkStatus == TYPE_NOT_CONNECTED) {
                // Without Wi-Fi or mobile, user and route updates for this fix are dropped, not
                // queued; only patroller points survive to be uploaded later.
                Log.e("brodacst ", "Not connected to Internet");
                Log.e("brodacst lat", "" + lattitude);
                Log.e("brodacst long", "" + longitude);
                if (HelloWorldModule.userRole.equals("Patroller") && HelloWorldModule.patrollerlogInOut.equals("true")) {
                    LatLngEntity latLngEntity = new LatLngEntity();
                    latLngEntity.setLattitude(lattitude);
                    latLngEntity.setLongitude(longitude);
                    //Travell Distance
                    latLngEntity.setTravellDistance(""+distanceTotal);
                    //speed
                        latLngEntity.setSpeed(""+speed);
                    //Time in millisecond
                    latLngEntity.setTime(""+location.getTime());
                    //Date Time
                    latLngEntity.setLastLatLongUpdateDate(currentDateandTime);
                    arrayListLatLngEntities.add(latLngEntity);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null active network, meaning none is up, falls through to TYPE_NOT_CONNECTED.
     */
    public int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * Each element is converted, but the loop keeps only the last tree, so the result is the JSON
     * of the last element; both callers pass one-element lists and use the text only for logging.
     * An empty list leaves jsonElement null, and the toString call then throws
     * NullPointerException.
     */
    public String serialize(List<LoginEntity> loginEntityList) {
        JsonElement jsonElement = null;
        // The list may hold other entity types when passed raw, so elements are read as Object
        for (Object loginEntity1 : loginEntityList) {
            jsonElement = new Gson().toJsonTree(loginEntity1);
        }
        Log.d("Log", ":: json JsonElement==================================\n  " + jsonElement.toString());
        return jsonElement.toString();
    }

    /**
     * Sends the signed-in user's position through getLogin when logInOut is "true" and both
     * username and authToken are set; otherwise nothing is sent. The call is asynchronous, and its
     * outcome is only logged.
     */
    private void LatlngRequest(String lattitude, String longitude) {

        Log.e("Log try out", "true===========");
        try {
            Log.e("Log try in", HelloWorldModule.logInOut);
            // A null logInOut raises NullPointerException in this block, which the catch below
            // absorbs, so no request is made.
            if (HelloWorldModule.logInOut.equals("true")) {
                Log.e("Log true", "true===========");
                if (HelloWorldModule.username != null && HelloWorldModule.authToken != null) {
                    Log.e("Log true", HelloWorldModule.username);

                    LoginEntity loginEntity = new LoginEntity();
                    loginEntity.setUsername(HelloWorldModule.username);
                    loginEntity.setLattitude(lattitude);
                    loginEntity.setLongitude(longitude);

                    List<LoginEntity> loginEntities = new ArrayList<>();
                    loginEntities.add(loginEntity);

                    Log.d("Log ", "strJsonObj  ++++ \n\n " + serialize(loginEntities));

                    // authToken is used as the whole Authorization header value, with no prefix
                    // added here.
                    ApiClient.provideRetrofit().create(ApiInterface.class).getLogin(
                            "application/json",
                            "application/json",
                            HelloWorldModule.authToken,
                            loginEntity
                    ).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // Only 2xx responses are logged; an error status is ignored, and
                            // nothing is retried.
                            if (response.isSuccessful()) {
                                Log.d("Anita", response.toString());
                            }
                        }

                        // SocketTimeoutException is tested before IOException because it is a
                        // subclass; in the other order every timeout would take the IOException
                        // branch.
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            Log.e("test fali", String.valueOf(t.getMessage()));
                            if (t instanceof SocketTimeoutException) {
                                System.out.println("Connection Timeout");
                            } else if (t instanceof IOException) {
                                System.out.println("Timeout");
                            } else if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a route position for the current ticket. It requires the general logInOut flag to be
     * "true" together with routeUsername, routeAuthToken and routeTicketId; a null logInOut ends
     * in the catch.
     */
    private void RouteLatlngRequest(String lattitude, String longitude) {
        try {
            if (HelloWorldModule.logInOut.equals("true") && HelloWorldModule.routeUsername != null
                    && HelloWorldModule.routeAuthToken != null && HelloWorldModule.routeTicketId != null) {

                // Date and time are formatted separately, as dd/MM/yyyy and HH:mm:ss, each from
                // its own new Date().
                String latlongDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
                String latlongTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());

                RouteEntity routeEntity = new RouteEntity();
                routeEntity.setUsername(HelloWorldModule.routeUsername);
                routeEntity.setLatlongDate(latlongDate);
                routeEntity.setLatlongTime(latlongTime);
                // Every route request carries "0" as its ETA.
                routeEntity.setEta("0");
                routeEntity.setTicketId(HelloWorldModule.routeTicketId);
                routeEntity.setCurrentLattitude(lattitude);
                routeEntity.setCurrentLongitude(longitude);

                List routeEntities = new ArrayList<>();
                routeEntities.add(routeEntity);

                Log.d("Log ", "strJsonObj  ++++ \n\n " + serialize(routeEntities));

                ApiClient.provideRetrofit().create(ApiInterface.class).getRoutelatlng(
                        "application/json",
                        HelloWorldModule.routeAuthToken,
                        routeEntity
                ).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            Log.d("Anita", response.toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.e("test fali", String.valueOf(t.getMessage()));
                        if (t instanceof SocketTimeoutException) {
                            System.out.println("Connection Timeout");
                        } else if (t instanceof IOException) {
                            System.out.println("Timeout");
                        } else if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so that checkValid can call it; the parameter hides the static buffer, and both
     * callers pass that buffer. The whole list goes out as patrollingLocation with status
     * "inprogress"; patrollerRouteID is not among the checked fields and is sent as is.
     */
    private static void PatrollerRouteLatlngRequest(ArrayList<LatLngEntity> arrayListLatLngEntities) {
        try {
            if (HelloWorldModule.patrollerlogInOut.equals("true") && HelloWorldModule.username != null
                    && HelloWorldModule.authToken != null && HelloWorldModule.patrollerID != null) {

                PatrollerRouteEntity routeEntity = new PatrollerRouteEntity();
                routeEntity.setUserName(HelloWorldModule.username);
                routeEntity.setPatrollerTravellId(HelloWorldModule.patrollerID);
                routeEntity.setRouteId(HelloWorldModule.patrollerRouteID);
                routeEntity.setStatus("inprogress");
                routeEntity.setPatrollingLocation(arrayListLatLngEntities);
                // The snapshot taken here defines the sent set for the later removal; removeAll
                // matches by equals, so how LatLngEntity defines equality decides which buffered
                // entries are dropped.
                final ArrayList<LatLngEntity> sent = new ArrayList<>(arrayListLatLngEntities);

                ApiClient.provideRetrofit().create(ApiInterface.class).getAllRoute(
                        "application/json",
                        "application/json",
                        HelloWorldModule.authToken,
                        routeEntity
                ).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            // Only a 2xx reply removes the sent points; points buffered meanwhile
                            // stay. On failure or an error status the same points are sent again
                            // next time with newer ones appended, for example about 10 points
                            // after 5 minutes without success.
                            GoogleService.arrayListLatLngEntities.removeAll(sent);
                            Log.d("Anita", response.toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.e("test fali", String.valueOf(t.getMessage()));
                        if (t instanceof SocketTimeoutException) {
                            System.out.println("Connection Timeout");
                        } else if (t instanceof IOException) {
                            System.out.println("Timeout");
                        } else if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so the latest speed and total persist between service instances in the same process;
     * networkCheck copies them as text into each buffered point.
     */
    private static double speed = 0;
    private static double distanceTotal = 0;

    /**
     * prevLocation must be non-null; getLocation seeds oldlocation before the first call.
     */
    private void calDistanceSpeed(Location presentLocation, Location prevLocation) {
        if(presentLocation!= null) {
            try {
                double presentLati = presentLocation.getLatitude();
                double presentLongi = presentLocation.getLongitude();

                double prevLati = prevLocation.getLatitude();
                double prevLongi = prevLocation.getLongitude();

                 // Speed and distance change only while a patrollerID is set; otherwise the
                 // previous values stay and still go into buffered points.
                 if(HelloWorldModule.patrollerID!= null) {
                 //Calculate Speed
                 speed = getSpeed(presentLocation, prevLocation);
                 //Fact for handling divide by zero
                 if (Double.isNaN(speed) || Double.isInfinite(speed)) {
                 // For a fix without its own speed, two fixes with the same timestamp make
                 // getSpeed divide by a 0 h gap: 0 km gives NaN, and a positive distance gives
                 // infinity. new BigDecimal rejects both with NumberFormatException, so they
                 // become 0 first; reading the same last known fix on two ticks therefore yields
                 // speed 0.
                 speed = 0;
                 }
                 // Rounds half-even to two decimals; for example, 12.3456 becomes 12.35.
                 speed = new BigDecimal(speed).setScale(2, RoundingMode.HALF_EVEN).doubleValue();

                 //Calculate Distance
                 distanceTotal = getDistance(prevLati, prevLongi, presentLati, presentLongi);
                 }

                Log.e("Anita distanceTotal", "" + distanceTotal);
                Log.e("Anita Speed=====", "" + speed);


            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    //Speed in KM
    public static double getSpeed(Location presentLocation, Location prevLocation) {
        double presentLati = presentLocation.getLatitude();
        double presentLongi = presentLocation.getLongitude();

        double prevLati = prevLocation.getLatitude();
        double prevLongi = prevLocation.getLongitude();

        Log.e("Anita c=o", presentLati + "," + presentLongi + "=====" + prevLati + "," + prevLongi);
        // When the fix reports its own speed, that value is returned, which Android gives in
        // metres per second; otherwise the result is kilometres divided by hours, that is km/h.
        // Both feed the same speed field.
        if (presentLocation.hasSpeed()) {
            return presentLocation.getSpeed();
        } else {


            // Only results[0], the distance in metres, is used; the other slots receive bearings.
            float[] results = new float[3];
            Location.distanceBetween(presentLati, presentLongi, prevLati, prevLongi, results);
            // Converts metres to kilometres, then rounds to 7 decimals; 250 m becomes 0.25 km.
            double distance = 0.001 * results[0];
            distance = new BigDecimal(distance).setScale(7, RoundingMode.HALF_EVEN).doubleValue();

            //Time difference in hours
            double timeDifferent = (((presentLocation.getTime() - prevLocation.getTime()) / 1000) / 3600.0);
            // The long millisecond gap is divided by 1000 before any floating point, so it is cut
            // to whole seconds: 45,500 ms becomes 45 s, which is 0.0125 h, and 0.25 km over that
            // gives 20 km/h. A gap under 1 s becomes 0 h, and the division then returns NaN or
            // infinity for calDistanceSpeed to reset.
            double timeDifferenceHour = new BigDecimal(timeDifferent).setScale(7, RoundingMode.HALF_EVEN).doubleValue();
            Log.e("Anita distance", distance + " KM");
            Log.e("Anita timeDifferent", timeDifferenceHour + "");

            return (distance / timeDifferenceHour);
        }
    }


    /**
     * Running total in km across all calls; only getDistance changes it, and only by adding.
     */
    private static double distanceOld = 0;

    /**
     * Returns the cumulative total, not the leg length, so distanceTotal grows with every
     * patroller leg while the process lives. Each leg is rounded to 0.01 km before being added:
     * legs of 0.123 and 0.456 km add 0.12 and 0.46 for a total of 0.58, while a 4 m leg rounds to
     * 0.00 and adds nothing.
     */
    public static double getDistance(double lattitudeOld, double longitudeOld, double lattitudeNew, double longitudeNew) {
        float[] results = new float[1];
        Location.distanceBetween(lattitudeOld, longitudeOld, lattitudeNew, longitudeNew, results);
        double legDistance = (0.001 * results[0]);
        double currentDistance = new BigDecimal(legDistance).setScale(2, RoundingMode.HALF_EVEN).doubleValue();

        Log.e("Anita OldDis=====", "" + distanceOld);
        Log.e("Anita NewDis=====", "" + currentDistance);

        distanceOld = currentDistance + distanceOld;

        // Legs are already whole hundredths, so rounding the sum to four decimals only trims tiny
        // binary floating errors.
        distanceOld = new BigDecimal(distanceOld).setScale(4, RoundingMode.HALF_EVEN).doubleValue();
        return distanceOld;
    }

    /**
     * Lets other code request an immediate upload when checkInprogrssData is "check" and points
     * are buffered. It checks neither the network nor the role, though PatrollerRouteLatlngRequest
     * still requires patrollerlogInOut "true", username, authToken and patrollerID. A null
     * checkInprogrssData throws NullPointerException to the caller, since this method has no
     * catch.
     */
    public static void checkValid(){
        if ((HelloWorldModule.checkInprogrssData.equals("check") && arrayListLatLngEntities.size() > 0)) {
            if(arrayListLatLngEntities!=null) {
                PatrollerRouteLatlngRequest(arrayListLatLngEntities);
            }
        }
    }
}
