/*
 * Runs as a sticky foreground service that receives fused location fixes about every five seconds.
 * It scores each accurate fix for speed, sudden acceleration or braking, over-speed time and long
 * driving without rest, then reports positions to a REST backend through Retrofit. For a logged-in
 * patroller or 2W rider, each fix becomes a LatLngEntity record in a static buffer. A 30-second
 * timer, checkValid and onDestroy upload that buffer in one bulk request. On Wi-Fi or mobile data
 * every fix is also posted singly, and users with other roles post route points while enroute.
 * Control runs from onStartCommand to buildGoogleApiClient, onConnected, requestLocationUpdate,
 * onLocationChanged and networkCheck, with session state read from static HelloWorldModule fields.
 */
package com.evbevo;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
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
 * Implements the Play services connection callbacks so the client built in buildGoogleApiClient
 * reports back here. It implements LocationListener so the fused LocationCallback can feed fixes
 * straight into onLocationChanged; the three provider status methods do nothing.
 */
public class BackgroundLocationUpdateService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private final String TAG = BackgroundLocationUpdateService.class.getSimpleName();
    private final String TAG_LOCATION = "TAG_LOCATION";
    public static ApiInterface iApiInterface;
    /**
     * Latest fix handed over by the fused callback; the GPS-off poll reads its coordinates and
     * onDestroy builds the final record from it.
     */
    private Location mCurrentLocation;
    /**
     * Running distance in km, kept by getDistance across fixes and across service instances in the
     * same process; seeded once from HelloWorldModule.travelDistance when travelStatus is ON.
     */
    private static double distanceOld = 0.0;
    /**
     * Last total returned by getDistance; it is refreshed only by fixes faster than 10 km/h, so
     * slower fixes report the previous total again.
     */
    private static double distanceTotal = 0.0;
    /**
     * Goes into each record's Speed field; in this class only calDistanceSpeed assigns it, while
     * the per-fix km/h value goes into MobileSpeed instead.
     */
    private static double speed = 0.0;
    private Context context;
    private LocationRequest mLocationRequest;
    protected LocationSettingsRequest mLocationSettingsRequest;
    private FusedLocationProviderClient mFusedLocationClient;
    private SettingsClient mSettingsClient;
    private LocationCallback mLocationCallback;
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Set five seconds after onDestroy; the GPS poll checks it before rescheduling itself, which
     * is what ends that loop.
     */
    private boolean stopService = false;
    /**
     * String copies of the latest fix; both equal to "0.0" is treated as no position and triggers
     * a fresh update request.
     */
    private String latitude = "0.0", longitude = "0.0";
    /**
     * The buffer is static, so it is shared with the static upload and checkValid methods and
     * survives a new service instance in the same process. A successful bulk upload removes the
     * records it sent; the buffer is replaced with a new list when the user is not in a patroller
     * role.
     */
    private static ArrayList<LatLngEntity> arrayListLatLngEntities = new ArrayList<>();

    /**
     * Built while the service object is constructed, so it is tied to that thread's looper; the
     * timer task posts through it rather than touching the buffer from the Timer thread.
     */
    private Handler mHandlerPatroller = new Handler();
    /**
     * Created in onCreate and cancelled in onDestroy; its only task posts the bulk upload to
     * mHandlerPatroller.
     */
    private Timer mTimerPatroller = null;
    long notify_intervalPatroller = 30000; //30 seconds
    /**
     * Stays true until the first patroller fix, which then seeds oldlocation and both speeds from
     * itself, so that fix is scored against itself with a time difference of 0.
     */
    boolean flag = true;

    //Speed violation
    public static double timeCalForSpeed = 0;
    /**
     * When true the over-speed alarm may be scheduled; speedViolation clears it after scheduling.
     * It returns to true when speed is at or below 60 km/h or when an inaccurate fix arrives. The
     * timeCalForSpeed field above sums the seconds spent above 60 km/h.
     */
    public static boolean isPlaying = true;


    /**
     * Previous accepted patroller fix; time differences and distance legs are measured from it,
     * and it advances only after a record has been passed to networkCheck.
     */
    Location oldlocation;
    /**
     * Public static copy of the whole-second gap between the last two patroller fixes.
     */
    public static double secCounter = 0;

    /**
     * Codes returned by getConnectivityStatus and compared in networkCheck; any network type other
     * than Wi-Fi or mobile maps to TYPE_NOT_CONNECTED.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;


    //Acceleration variable
    Double lat1 = null;
    Double lon1 = null;
    Double lat2 = null;
    Double lon2 = null;
    Double distance = 0.0;
    int status = 0;
    /**
     * Speeds in metres per second from Location.getSpeed, rounded to four decimals before the
     * acceleration is computed.
     */
    private double oldSpeed = 0.00;
    private double newSpeed = 0.00;
    private boolean flagSpeed = true;

    //No Rest Declare
    private double totalTimeTwoHR = 0.00;
    /**
     * Seconds of driving above 5 km/h and of rest below 5 km/h; onLocationChanged lets each
     * counter reset the other.
     */
    private double totalTimeFiftyMin = 0.00;

    //Service check
    private String isserviceRunning = "true";
    /**
     * Time of the last settings success or of onDestroy, formatted as yyyy-MM-dd HH:mm:ss in the
     * device's default zone.
     */
    private String isserviceRunningDateTime ="";
    private double calculatedSpeed = 0.0;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        mTimerPatroller = new Timer();
        // The first upload attempt runs 5 ms after creation, before any fix exists, and then every
        // 30 seconds; the task skips rounds with an empty buffer or no network.
        mTimerPatroller.schedule(new TimerTaskToPatroller(), 5, notify_intervalPatroller);

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start command. Reusing notification id 101 keeps a single notification
        // however often the service is started; the poll loop and location updates are set up only
        // on the first start.
        StartForeground();
        if (mGoogleApiClient != null) {
            return Service.START_STICKY;
        }
        // Polls every five seconds while the service lives. When the GPS provider is off and a
        // patroller is logged in, a record with speed 0, no events and GPS "OFF" goes through
        // networkCheck, built from the last fix and the previous accepted fix.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    //Report GPS switched off for logged-in patrollers
                    if (!(checkGPSStatus(context))) {
                        if ((HelloWorldModule.userRole.equals("Patroller") || HelloWorldModule.userRole.equals("2W Rider")) &&
                                HelloWorldModule.patrollerlogInOut.equals("true")) {
                            networkCheck(String.valueOf(mCurrentLocation.getLatitude()), String.valueOf(mCurrentLocation.getLongitude()), oldlocation, 0.0, distanceTotal, "0.0", "No", "0.0", "No", "No", getBatteryLevel(), "OFF");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Rescheduling from finally keeps the poll going even when one round throws.
                    if (!stopService)
                        handler.postDelayed(this, 5000);
                }
            }
        }, 5000);

        // Play services setup happens only on this first start; later starts return above because
        // the client field is already set.
        buildGoogleApiClient();
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // The periodic upload is stopped first, so only the flush below sends the final
            // buffer.
            mTimerPatroller.cancel();
            SimpleDateFormat serviceDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            isserviceRunningDateTime = serviceDateTime.format(new Date());


            Log.e("Tag 0", "Service Stopped"  +" " +arrayListLatLngEntities.size());


            // The final record carries zero speed, no acceleration or braking event and
            // service-running "false", stamped with the stop time.
            double speedDistance = 0.0;
            String suddenAccelerationYesNo = "No";
            String suddenAccelerationValue = "0.0";
            String suddenBrakingValue = "0.0";
            String suddenBrakingYesNo = "No";
            String nodrive = "No";
            Log.e("Tag 2", "Service Stopped");
            double batteryLevel = getBatteryLevel();
            String gpsOnOff = "ON";
            if (!(checkGPSStatus(context))) {
                gpsOnOff = "OFF";
            }
            Log.e("GPS STATUS  >>>> ", gpsOnOff);
            // If no fix was ever received there is no position, so no final record or flush
            // happens.
            if (mCurrentLocation != null) {
                LatLngEntity objLatlng = new LatLngEntity();
                objLatlng.setLattitude(String.valueOf(mCurrentLocation.getLatitude()));
                objLatlng.setLongitude(String.valueOf(mCurrentLocation.getLongitude()));

                objLatlng.setTravellDistance("" + distanceTotal);
                objLatlng.setSpeed(speedDistance + "");
                objLatlng.setMobileSpeed(speedDistance + "");

                objLatlng.setTime("" + mCurrentLocation.getTime());

                objLatlng.setLastLatLongUpdateDate(isserviceRunningDateTime);

                objLatlng.setSuddenAcceleration("" + suddenAccelerationValue);
                objLatlng.setSuddenBraking("" + suddenBrakingValue);

                objLatlng.setSuddenAccelerationYesNo(suddenAccelerationYesNo);
                objLatlng.setSuddenBrakingYesNo(suddenBrakingYesNo);
                objLatlng.setMobilDistance("" + distanceTotal);
                objLatlng.setNoRestDriveFlag(nodrive);
                objLatlng.setBatteryPercentage("" + batteryLevel);
                objLatlng.setGPSONOFF(gpsOnOff);
                objLatlng.setServiceIsRunning("false");
                objLatlng.setServiceDatetime(isserviceRunningDateTime);
                objLatlng.setAppState(HelloWorldModule.isAppState);
                objLatlng.setAppStateDatetime(HelloWorldModule.isAppStateDateTime);
                arrayListLatLngEntities.add(objLatlng);
                Log.e("Tag 3", "Service Stopped" + arrayListLatLngEntities.size());

                // Uploads the whole buffer including this final record; only a successful response
                // removes what was sent.
                PatrollerRouteLatlngRequest(arrayListLatLngEntities);
            }
            // Location updates are removed and stopService is set only five seconds later, so the
            // GPS poll and fused updates can still run in that window.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("Tag", "Service Stopped");
                    stopService = true;
                    if (mFusedLocationClient != null) {
                        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                        Log.e(TAG_LOCATION, "Location Update Callback Removed");
                    }

                }
            }, 5000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void StartForeground() {
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets the tap intent fire once; with FLAG_ACTIVITY_CLEAR_TOP above, an
        // already running MainActivity has the activities above it closed instead of a new copy
        // being stacked.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder mBuilder = null;
        NotificationManager notifManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist from Android O on; this runs on every start, and creating a
        // channel whose id already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mNotificationChannel =
                    new NotificationChannel("channel_location", "channel_location", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notifManager.createNotificationChannel(mNotificationChannel);
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), "channel_location");
            mBuilder.setChannelId("channel_location");
            mBuilder.setBadgeIconType(Notification.BADGE_ICON_NONE);
        } else {
            // Before O the channel id given to NotificationCompat is ignored.
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), "channel_location");
        }

        mBuilder.setContentTitle("TCTS Workforce Management System");
        mBuilder.setContentText("Location");
        mBuilder.setSound(RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION));
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentIntent(pendingIntent);

        startForeground(101, mBuilder.build());
    }

    /**
     * Runs on the Timer's own thread and does nothing but post the upload to mHandlerPatroller, so
     * the buffer is read on that handler's thread.
     */
    private class TimerTaskToPatroller extends TimerTask {
        @Override
        public void run() {

            mHandlerPatroller.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
                        // With no active network nothing is sent this round, and the records wait
                        // in the buffer for a later tick.
                        if (netInfo != null) {
                            // The null checks come first because the role and login fields are
                            // then compared with equals.
                            if (HelloWorldModule.userRole != null && HelloWorldModule.patrollerlogInOut != null) {
                                if ((HelloWorldModule.userRole.equals("Patroller") || HelloWorldModule.userRole.equals("2W Rider")) &&
                                        HelloWorldModule.patrollerlogInOut.equals("true") && HelloWorldModule.patrollerID != null) {

                                    // An empty buffer sends no request.
                                    if (arrayListLatLngEntities.size() > 0) {
                                        if (arrayListLatLngEntities != null) {
                                            PatrollerRouteLatlngRequest(arrayListLatLngEntities);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    @Override
    public void onLocationChanged(Location mCurrentLocationRef) {
        Log.e(TAG_LOCATION, "Location Changed Latitude : " + mCurrentLocationRef.getLatitude() + "\tLongitude : " + mCurrentLocationRef.getLongitude());

        latitude = String.valueOf(mCurrentLocationRef.getLatitude());
        longitude = String.valueOf(mCurrentLocationRef.getLongitude());


        // The best-provider lookup only feeds the log below; it does not affect which fixes are
        // used.
        String providerName = getProviderName();
        Log.e("Provider name  ", " = " + providerName);
        // A fix at 0,0 is discarded, and updates are requested again with the same request and
        // callback.
        if (latitude.equalsIgnoreCase("0.0") && longitude.equalsIgnoreCase("0.0")) {
            requestLocationUpdate();
        } else {
            Log.e("LLL", " Accuracy " + mCurrentLocationRef.getAccuracy());
            // Fixes with a reported accuracy radius of 25 metres or more are neither scored nor
            // reported; they go to the else branch, which stops the speed alarm.
            if (mCurrentLocationRef != null && mCurrentLocationRef.getAccuracy() < 25) {
                try {


                    double calculatedSpeed = 0.0;
                    String gpsOnOff = "ON";
                    String suddenAccelerationYesNo = "No";
                    String suddenAccelerationValue = "0.0";
                    String suddenBrakingValue = "0.0";
                    String suddenBrakingYesNo = "No";
                    String nodrive = "No";

                    // Only a logged-in patroller or 2W rider gets scored records. Other roles take
                    // the else branch, which resets the rest counters and empties the buffer.
                    if ((HelloWorldModule.userRole.equals("Patroller") || HelloWorldModule.userRole.equals("2W Rider")) && HelloWorldModule.patrollerlogInOut.equals("true")) {
                        if (flag) {
                            oldlocation = mCurrentLocationRef;
                            oldSpeed = mCurrentLocationRef.getSpeed();
                            newSpeed = mCurrentLocationRef.getSpeed();
                            flag = false;
                        } else {
                            newSpeed = mCurrentLocationRef.getSpeed();
                        }


                        oldSpeed = new BigDecimal(oldSpeed).setScale(4, RoundingMode.HALF_EVEN).doubleValue();
                        if (Double.isNaN(oldSpeed)) {
                            oldSpeed = 0.00;
                        }

                        newSpeed = new BigDecimal(newSpeed).setScale(4, RoundingMode.HALF_EVEN).doubleValue();
                        if (Double.isNaN(newSpeed)) {
                            newSpeed = 0.00;
                        }

                        // Whole seconds since the previous accepted fix, truncated: a gap of 5900
                        // ms gives 5. It is 0 for the seeding fix.
                        long time_diff = (mCurrentLocationRef.getTime() - oldlocation.getTime()) / 1000;
                        Log.e("Time diff = ", " = " + time_diff);

                        secCounter = time_diff;

                        // Acceleration in m/s² from the m/s speeds: going from 5.0 to 10.0 over 1
                        // s gives 5.0. With a gap of 0 and equal speeds the division yields NaN,
                        // which is reset to 0.00 below.
                        double resultAcceleration = calAcceleration(oldSpeed, newSpeed, time_diff);
                        if (Double.isNaN(resultAcceleration)) {
                            resultAcceleration = 0.00;
                        }
                        // Prints at most five decimals with no trailing zeros, so -4.0 becomes
                        // "-4" and 0.0 becomes "0". This string is sent as the acceleration value
                        // on every scored record, whether or not an event is flagged.
                        DecimalFormat df = new DecimalFormat("###.#####");
                        String resAcceleration = df.format(resultAcceleration);

                        // Thresholds are in m/s². Above 3.79 flags acceleration; below -2.79 flags
                        // braking and also stores the value. Slowing from 10.0 to 6.0 m/s in 1 s
                        // gives -4.0, which is a braking event.
                        if (resultAcceleration > 3.79) {
                            suddenAccelerationYesNo = "Yes";
                        } else if (resultAcceleration < -2.79) {
                            suddenBrakingYesNo = "Yes";
                            suddenBrakingValue = resAcceleration;
                        }

                        // Reported speed and all limits use the fix's own speed converted to km/h:
                        // 12.5 m/s times 3.6 gives 45.0.
                        double setSpeed = mCurrentLocationRef.getSpeed();

                        //convert m/s to km/h
                        setSpeed = (setSpeed * 3.6);

                        setSpeed = new BigDecimal(setSpeed).setScale(2, RoundingMode.HALF_EVEN).doubleValue();
                        if (Double.isNaN(setSpeed)) {
                            setSpeed = 0.00;
                        }
                        Log.e("LLL", " Speed " + setSpeed);

                        // Over-speed timing uses the same km/h value and whole-second gap as the
                        // record.
                        speedViolation(setSpeed, time_diff);

                        // Distance accrues only above 10 km/h. Because oldlocation still advances
                        // after slower fixes, the legs ending at those fixes are never added.
                        if (setSpeed > 10) {
                            distanceTotal = getDistance(mCurrentLocationRef, oldlocation);
                            Log.e("Speed > 10 ", " = " + distanceTotal);
                        }


                        // Driving above 5 km/h clears the rest counter and adds to the driving
                        // counter; past 7200 s this record is flagged and the counter restarts. At
                        // 40 km/h with fixes 5 s apart, the 1441st fix reaches 7205 s. Rest below
                        // 5 km/h adds to the rest counter, which clears the driving counter once
                        // past 900 s. Exactly 5 km/h changes neither counter.
                        if (setSpeed > 5) {
                            totalTimeFiftyMin = 0.00;
                            totalTimeTwoHR = totalTimeTwoHR + time_diff;
                            if (totalTimeTwoHR > 7200) {
                                nodrive = "Yes";
                                totalTimeTwoHR = 0.00;
                            }
                        } else if (setSpeed < 5) {
                            totalTimeFiftyMin = totalTimeFiftyMin + time_diff;
                            if (totalTimeFiftyMin > 900) {
                                totalTimeTwoHR = 0.00;
                            }
                        }

                        double batteryLevel = getBatteryLevel();

                        gpsOnOff = "ON";

                        if (!(checkGPSStatus(context))) {
                            gpsOnOff = "OFF";
                        }
                        // networkCheck builds and buffers the record before the previous fix and
                        // speed advance, so the next gap and leg start from this fix.
                        networkCheck(String.valueOf(mCurrentLocationRef.getLatitude()), String.valueOf(mCurrentLocationRef.getLongitude()), mCurrentLocationRef, setSpeed, distanceTotal, resAcceleration, suddenAccelerationYesNo, suddenBrakingValue, suddenBrakingYesNo, nodrive, batteryLevel, gpsOnOff);
                        oldlocation = mCurrentLocationRef;
                        oldSpeed = newSpeed;
                    } else {
                        nodrive = "No";
                        totalTimeFiftyMin = 0.00;
                        totalTimeTwoHR = 0.00;

                        double batteryLevel = getBatteryLevel();
                        gpsOnOff = "OFF";

                        if ((checkGPSStatus(context))) {
                            gpsOnOff = "ON";
                        }

                        // Users in other roles get an empty buffer, and any unsent patroller
                        // records are dropped; networkCheck then only posts live and route
                        // positions for them.
                        arrayListLatLngEntities = new ArrayList<>();

                        // Here calculatedSpeed is the local 0.0, and the acceleration value is the
                        // string "0.0".
                        networkCheck(String.valueOf(mCurrentLocationRef.getLatitude()), String.valueOf(mCurrentLocationRef.getLongitude()), mCurrentLocationRef, calculatedSpeed, distanceTotal, suddenAccelerationValue, suddenAccelerationYesNo, suddenBrakingValue, suddenBrakingYesNo, nodrive, batteryLevel, gpsOnOff);
                    }

                } catch (NumberFormatException e) {
                    // Reached when a BigDecimal is built from NaN or an infinity. The fix then
                    // yields no record, and oldlocation and oldSpeed stay at the previous fix.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e(TAG_LOCATION, "Latitude : " + mCurrentLocationRef.getLatitude() + "\tLongitude : " + mCurrentLocationRef.getLongitude());
            } else {
                try {
                    // On an inaccurate fix the alarm sound owned by SpeedVoilationReceiver is
                    // stopped and released and the over-speed timer cleared, just as when speed
                    // drops.
                    if (SpeedVoilationReceiver.mMediaPlayer != null) {
                        if (SpeedVoilationReceiver.mMediaPlayer.isPlaying()) {
                            SpeedVoilationReceiver.mMediaPlayer.stop();
                        }
                        SpeedVoilationReceiver.mMediaPlayer.release();
                        SpeedVoilationReceiver.mMediaPlayer = null;
                    }
                    isPlaying = true;
                    timeCalForSpeed = 0;
                } catch (Exception e) {
                }
            }
        }
    }

    public void speedViolation(double setSpeed, double time_diff) {

        try {
            Log.e("In speedViolation ", " Time =  " + time_diff);
            Log.e("In speedViolation ", " Speed = " + setSpeed);

            // Sums the seconds spent above 60 km/h across fixes. Once the sum exceeds 60 it
            // restarts, vibrates for five seconds and, if no alarm is pending, schedules the
            // SpeedVoilationReceiver broadcast one second later. At 70 km/h with fixes 5 s apart,
            // the 13th fix reaches 65 and fires.
            if (setSpeed > 60) {
                timeCalForSpeed = timeCalForSpeed + time_diff;
                Log.e("In speedViolation  speed > 60 ", "" + timeCalForSpeed);
                if (timeCalForSpeed > 60) {
                    timeCalForSpeed = 0;

                    Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibe.vibrate(VibrationEffect.createOneShot(5000, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibe.vibrate(5000);
                    }


                    try {
                        // The flag prevents a second alarm from being scheduled while one is
                        // pending or playing.
                        if (isPlaying) {
                            Intent intent = new Intent(this, SpeedVoilationReceiver.class);
                            // A fixed request code makes every scheduling refer to the same
                            // broadcast PendingIntent.
                            PendingIntent pintent = PendingIntent.getBroadcast(getApplicationContext(), 234324243, intent, 0);
                            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                                    + (1 * 1000), pintent);
                            isPlaying = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                Log.e("In speedViolation", "speed < 60");
                // At or below 60 km/h the sum restarts, so the 60 seconds must build up over
                // consecutive fixes above the limit; any playing alarm is stopped and released.
                if (SpeedVoilationReceiver.mMediaPlayer != null) {
                    if (SpeedVoilationReceiver.mMediaPlayer.isPlaying()) {
                        SpeedVoilationReceiver.mMediaPlayer.stop();
                    }
                    SpeedVoilationReceiver.mMediaPlayer.release();
                    SpeedVoilationReceiver.mMediaPlayer = null;
                }
                isPlaying = true;
                timeCalForSpeed = 0;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Asks for high-accuracy fixes every 5 s and accepts them as often as every 2.5 s.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(2500);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);

        mLocationSettingsRequest = builder.build();

        // Updates are requested whether the settings check succeeds or fails; only success
        // refreshes the service-running stamp, and a cancelled check starts nothing.
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest).addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                Log.e(TAG_LOCATION, "GPS Success");
                isserviceRunning = "true";
                SimpleDateFormat serviceDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                isserviceRunningDateTime = serviceDateTime.format(new Date());
                requestLocationUpdate();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                requestLocationUpdate();
            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                Log.e(TAG_LOCATION, "checkLocationSettings -> onCanceled");
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection reconnects the same client.
        connectGoogleClient();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed connection builds a fresh client, settings client and callback and connects
        // again, so each failure triggers another rebuild.
        buildGoogleApiClient();
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    protected synchronized void buildGoogleApiClient() {
        // These clients must exist before onConnected runs, because it uses mSettingsClient and,
        // through requestLocationUpdate, the fused client and mLocationCallback.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mSettingsClient = LocationServices.getSettingsClient(context);
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        connectGoogleClient();

        // Each result hands only its latest location to onLocationChanged, so earlier locations in
        // a batch are skipped; that location also becomes mCurrentLocation for the GPS poll and
        // onDestroy.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(final LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Log.e(TAG_LOCATION, "Location Received");
                mCurrentLocation = locationResult.getLastLocation();
                Log.e("mCurrentLocation = ", " = " + mCurrentLocation);
                onLocationChanged(mCurrentLocation);

            }
        };
    }

    private void connectGoogleClient() {
        // Without usable Play services connect is never called, so no settings check and no
        // location updates follow.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            mGoogleApiClient.connect();
        }
    }

    @SuppressWarnings("MissingPermission")
    private void requestLocationUpdate() {
        // Callbacks arrive on the looper of the calling thread. Repeat calls with the same
        // callback replace the earlier request instead of adding another one.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
    }


    public void networkCheck(String lat, String lng, Location lastLocation, double speedDistance, double distanceTotal, String suddenAccelerationValue, String suddenAccelerationYesNo, String suddenBrakingValue, String suddenBrakingYesNo, String ndrive, double batteryLevel, String gpsOnOff) {
        try {
            // Branches on connection type. On Wi-Fi or mobile the position is posted live through
            // LatlngRequest; then a patroller record is buffered or, for other users while
            // routeStatus is Enroute, a route point is posted. Without a Wi-Fi or mobile
            // connection, patroller records are still buffered and nothing is sent.
            int networkStatus = getConnectivityStatus(getApplicationContext());
            SimpleDateFormat serviceDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // Local time of buffering; the Time field below instead carries the fix's own epoch
            // milliseconds.
            String lastLatLongUpdateDate = serviceDateTime.format(new Date());
            Log.e("LLL", "distance" + distanceTotal);
            if (networkStatus == TYPE_WIFI) {
                Log.e("Wifi brodacst lat", "" + lat);
                Log.e("Wifi brodacst long", "" + lng);
                LatlngRequest(lat, lng);
                if ((HelloWorldModule.userRole.equals("Patroller") || HelloWorldModule.userRole.equals("2W Rider")) && HelloWorldModule.patrollerlogInOut.equals("true")) {
                    LatLngEntity objLatlng = new LatLngEntity();
                    objLatlng.setLattitude(lat);
                    objLatlng.setLongitude(lng);

                    objLatlng.setTravellDistance("" + distanceTotal);
                    // Speed takes the static speed field, while MobileSpeed takes the km/h value
                    // passed in.
                    objLatlng.setSpeed(speed + "");
                    objLatlng.setMobileSpeed(speedDistance + "");

                    // A null lastLocation throws here; the catch at the end swallows it, and no
                    // record is buffered.
                    objLatlng.setTime("" + lastLocation.getTime());

                    objLatlng.setLastLatLongUpdateDate(lastLatLongUpdateDate);

                    objLatlng.setSuddenAcceleration("" + suddenAccelerationValue);
                    objLatlng.setSuddenBraking("" + suddenBrakingValue);

                    objLatlng.setSuddenAccelerationYesNo(suddenAccelerationYesNo);
                    objLatlng.setSuddenBrakingYesNo(suddenBrakingYesNo);
                    objLatlng.setMobilDistance("" + distanceTotal);
                    objLatlng.setNoRestDriveFlag(ndrive);
                    objLatlng.setBatteryPercentage("" + batteryLevel);
                    objLatlng.setGPSONOFF(gpsOnOff);
                    objLatlng.setServiceIsRunning(isserviceRunning);
                    objLatlng.setServiceDatetime(isserviceRunningDateTime);
                    objLatlng.setAppState(HelloWorldModule.isAppState);
                    objLatlng.setAppStateDatetime(HelloWorldModule.isAppStateDateTime);
                    // The same object goes into the buffer and into a one-item list for serialize,
                    // whose result is not kept.
                    arrayListLatLngEntities.add(objLatlng);

                    List latLngEntities = new ArrayList<>();
                    latLngEntities.add(objLatlng);
                    serialize(latLngEntities);
                } else if (HelloWorldModule.routeStatus.equals("Enroute")) {
                    RouteLatlngRequest(lat, lng);
                }

            } else if (networkStatus == TYPE_MOBILE) {
                // Same as the Wi-Fi branch except that nothing is serialized.
                Log.e("Mobile brodacst lat", "" + lat);
                Log.e("Mobile brodacst long", "" + lng);
                LatlngRequest(lat, lng);
                if ((HelloWorldModule.userRole.equals("Patroller") || HelloWorldModule.userRole.equals("2W Rider")) && HelloWorldModule.patrollerlogInOut.equals("true")) {
                    LatLngEntity objLatlng = new LatLngEntity();
                    objLatlng.setLattitude(lat);
                    objLatlng.setLongitude(lng);

                    objLatlng.setTravellDistance("" + distanceTotal);
                    objLatlng.setSpeed(speed + "");
                    objLatlng.setMobileSpeed(speedDistance + "");
                    objLatlng.setTime("" + lastLocation.getTime());

                    objLatlng.setLastLatLongUpdateDate(lastLatLongUpdateDate);

                    objLatlng.setSuddenAcceleration("" + suddenAccelerationValue);
                    objLatlng.setSuddenBraking("" + suddenBrakingValue);

                    objLatlng.setSuddenAccelerationYesNo(suddenAccelerationYesNo);
                    objLatlng.setSuddenBrakingYesNo(suddenBrakingYesNo);
                    objLatlng.setMobilDistance("" + distanceTotal);
                    objLatlng.setNoRestDriveFlag(ndrive);
                    objLatlng.setBatteryPercentage("" + batteryLevel);
                    objLatlng.setGPSONOFF(gpsOnOff);
                    objLatlng.setServiceIsRunning(isserviceRunning);
                    objLatlng.setServiceDatetime(isserviceRunningDateTime);
                    objLatlng.setAppState(HelloWorldModule.isAppState);
                    objLatlng.setAppStateDatetime(HelloWorldModule.isAppStateDateTime);
                    arrayListLatLngEntities.add(objLatlng);
                } else if (HelloWorldModule.routeStatus.equals("Enroute")) {
                    RouteLatlngRequest(lat, lng);
                }

            } else if (networkStatus == TYPE_NOT_CONNECTED) {
                // With no connection, patroller records are still buffered for the timer, while
                // other users' positions are not sent or kept.
                Log.e("brodacst ", "Not connected to Internet");
                Log.e("brodacst lat", "" + lat);
                Log.e("brodacst long", "" + lng);
                if ((HelloWorldModule.userRole.equals("Patroller") || HelloWorldModule.userRole.equals("2W Rider")) && HelloWorldModule.patrollerlogInOut.equals("true")) {
                    LatLngEntity objLatlng = new LatLngEntity();
                    objLatlng.setLattitude(lat);
                    objLatlng.setLongitude(lng);

                    objLatlng.setTravellDistance("" + distanceTotal);
                    objLatlng.setSpeed(speed + "");
                    objLatlng.setMobileSpeed(speedDistance + "");

                    objLatlng.setTime("" + lastLocation.getTime());

                    objLatlng.setLastLatLongUpdateDate(lastLatLongUpdateDate);

                    objLatlng.setSuddenAcceleration("" + suddenAccelerationValue);
                    objLatlng.setSuddenBraking("" + suddenBrakingValue);

                    objLatlng.setSuddenAccelerationYesNo(suddenAccelerationYesNo);
                    objLatlng.setSuddenBrakingYesNo(suddenBrakingYesNo);
                    objLatlng.setMobilDistance("" + distanceTotal);
                    objLatlng.setNoRestDriveFlag(ndrive);
                    objLatlng.setBatteryPercentage("" + batteryLevel);
                    objLatlng.setGPSONOFF(gpsOnOff);
                    objLatlng.setServiceIsRunning(isserviceRunning);
                    objLatlng.setServiceDatetime(isserviceRunningDateTime);
                    objLatlng.setAppState(HelloWorldModule.isAppState);
                    objLatlng.setAppStateDatetime(HelloWorldModule.isAppStateDateTime);
                    arrayListLatLngEntities.add(objLatlng);
                }

            } else {
                Log.e("brodacst ", "Not connected to Internet");
                Log.e("brodacst lat", "" + lat);
                Log.e("brodacst long", "" + lng);
                if ((HelloWorldModule.userRole.equals("Patroller") || HelloWorldModule.userRole.equals("2W Rider")) && HelloWorldModule.patrollerlogInOut.equals("true")) {
                    LatLngEntity objLatlng = new LatLngEntity();
                    objLatlng.setLattitude(lat);
                    objLatlng.setLongitude(lng);

                    objLatlng.setTravellDistance("" + distanceTotal);
                    objLatlng.setSpeed(speed + "");
                    objLatlng.setMobileSpeed(speedDistance + "");

                    objLatlng.setTime("" + lastLocation.getTime());

                    objLatlng.setLastLatLongUpdateDate(lastLatLongUpdateDate);

                    objLatlng.setSuddenAcceleration("" + suddenAccelerationValue);
                    objLatlng.setSuddenBraking("" + suddenBrakingValue);

                    objLatlng.setSuddenAccelerationYesNo(suddenAccelerationYesNo);
                    objLatlng.setSuddenBrakingYesNo(suddenBrakingYesNo);
                    objLatlng.setMobilDistance("" + distanceTotal);
                    objLatlng.setNoRestDriveFlag(ndrive);
                    objLatlng.setBatteryPercentage("" + batteryLevel);
                    objLatlng.setGPSONOFF(gpsOnOff);
                    objLatlng.setServiceIsRunning(isserviceRunning);
                    objLatlng.setServiceDatetime(isserviceRunningDateTime);
                    objLatlng.setAppState(HelloWorldModule.isAppState);
                    objLatlng.setAppStateDatetime(HelloWorldModule.isAppStateDateTime);
                    arrayListLatLngEntities.add(objLatlng);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    public int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network, or any type other than Wi-Fi and mobile such as ethernet, counts
        // as not connected.
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    public String serialize(List<LoginEntity> list) {
        JsonElement element = null;
        // Each element overwrites the previous tree, so only the last element's JSON is returned;
        // an empty list leaves element null, and toString then throws NullPointerException. Gson
        // follows each object's runtime class, so lists holding other entity types also serialize.
        for (Object obj : list) {
            element = new Gson().toJsonTree(obj);
        }
        return element.toString();
    }

    private void LatlngRequest(String lat, String lng) {
        try {
            // Sends only when logInOut is "true" and both the username and the token are set;
            // otherwise the position is not posted.
            if (HelloWorldModule.logInOut.equals("true")) {
                Log.e("Log true", "true===========");
                if (HelloWorldModule.username != null && HelloWorldModule.authToken != null) {
                    Log.e("Log true", HelloWorldModule.username);
                    LoginEntity objLnRequest = new LoginEntity();

                    objLnRequest.setUsername(HelloWorldModule.username);
                    objLnRequest.setLattitude(lat);
                    objLnRequest.setLongitude(lng);

                    ArrayList<LoginEntity> loginEntities = new ArrayList<>();
                    loginEntities.add(objLnRequest);
                    // The serialized JSON is only logged; the request body is the entity object
                    // itself.
                    Log.d("Log ", "strJsonObj  ++++ \n\n " + serialize(loginEntities));
                    ApiInterface apiService = ApiClient.provideRetrofit().create(ApiInterface.class);
                    Call<String> call = apiService.getLogin("application/json", "application/json", HelloWorldModule.authToken, objLnRequest);
                    // The response body is ignored and failures are only logged by kind; the
                    // position is never retried.
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.isSuccessful()) {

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
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void RouteLatlngRequest(String lat, String lng) {
        try {
            if (HelloWorldModule.logInOut.equals("true")) {
                if (HelloWorldModule.routeUsername != null && HelloWorldModule.routeAuthToken != null && HelloWorldModule.routeTicketId != null) {
                    // Send date and time go out as separate dd/MM/yyyy and HH:mm:ss strings in the
                    // device's default zone, and eta is set to "0".
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    String formattedDate = sdf.format(new Date());

                    SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    String timeOnly = time.format(new Date());

                    RouteEntity objRouteLatlngRequest = new RouteEntity();
                    objRouteLatlngRequest.setUsername(HelloWorldModule.routeUsername);
                    objRouteLatlngRequest.setLatlongDate(formattedDate);
                    objRouteLatlngRequest.setLatlongTime(timeOnly);
                    objRouteLatlngRequest.setEta("0");
                    objRouteLatlngRequest.setTicketId(HelloWorldModule.routeTicketId);
                    objRouteLatlngRequest.setCurrentLattitude(lat);
                    objRouteLatlngRequest.setCurrentLongitude(lng);

                    List routeEntities = new ArrayList<>();
                    routeEntities.add(objRouteLatlngRequest);
                    Log.d("Log ", "strJsonObj  ++++ \n\n " + serialize(routeEntities));

                    ApiInterface apiService = ApiClient.provideRetrofit().create(ApiInterface.class);
                    // Uses the route token and passes a single "application/json" argument, where
                    // the login and bulk calls pass two.
                    Call<String> call = apiService.getRoutelatlng("application/json", HelloWorldModule.routeAuthToken, objRouteLatlngRequest);
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.isSuccessful()) {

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
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the whole buffer in one request. The guard checks username, but the entity carries
     * patrollerUsername. Only a successful response removes the sent records from the buffer, so
     * failures keep every record for the next attempt, and records added meanwhile stay.
     */
    private static void PatrollerRouteLatlngRequest(ArrayList<LatLngEntity> arrayListLatLngEntities) {
        try {
            Log.e("In Bulk Update after every 1 min - ", " = " + arrayListLatLngEntities.size());
            if (HelloWorldModule.patrollerlogInOut.equals("true")) {
                if (HelloWorldModule.username != null && HelloWorldModule.authToken != null && HelloWorldModule.patrollerID != null) {
                    Log.e("TWRider-- 2", HelloWorldModule.username);
                    PatrollerRouteEntity objRouteLatlngRequest = new PatrollerRouteEntity();
                    objRouteLatlngRequest.setUserName(HelloWorldModule.patrollerUsername);
                    objRouteLatlngRequest.setPatrollerTravellId(HelloWorldModule.patrollerID);
                    objRouteLatlngRequest.setRouteId(HelloWorldModule.patrollerRouteID);
                    objRouteLatlngRequest.setRouteName(HelloWorldModule.patrollerRouteName);
                    objRouteLatlngRequest.setStatus("inprogress");
                    // The request holds the live buffer, while sent copies its contents now.
                    // removeAll later removes exactly the records present at this moment, even if
                    // more fixes are buffered before the response.
                    objRouteLatlngRequest.setPatrollingLocation(arrayListLatLngEntities);
                    final ArrayList<LatLngEntity> sent = new ArrayList<>(arrayListLatLngEntities);


                    ApiInterface apiService = ApiClient.provideRetrofit().create(ApiInterface.class);
                    Call<String> call = apiService.getAllRoute("application/json", "application/json", HelloWorldModule.authToken, objRouteLatlngRequest);
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.isSuccessful()) {
                                Log.e("TWRider-- 3", HelloWorldModule.username);
                                // The parameter shadows the static field, so the class name is
                                // needed to reach it; if the buffer has been replaced in the
                                // meantime, removal applies to the current list.
                                BackgroundLocationUpdateService.arrayListLatLngEntities.removeAll(sent);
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
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static double calDistanceSpeed(Location location, Location oldlocation) {
        // Returns the previous speed when location is null or patrollerID is null. If getSpeed
        // divides by a zero time, the BigDecimal constructor throws NumberFormatException, which
        // is caught here, and the old speed is returned.
        if (location != null) {
            try {
                double lat1 = location.getLatitude();
                double lon1 = location.getLongitude();

                double lat2 = oldlocation.getLatitude();
                double lon2 = oldlocation.getLongitude();


                if (HelloWorldModule.patrollerID != null) {
                    speed = getSpeed(location, oldlocation);
                    speed = new BigDecimal(speed).setScale(2, RoundingMode.HALF_EVEN).doubleValue();
                    if (Double.isNaN(speed)) {
                        speed = 0.00;
                    }
                }
                return speed;


            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }


        return speed;
    }


    public static double getSpeed(Location point1, Location point2) {
        double lat1 = point1.getLatitude();
        double lon1 = point1.getLongitude();

        double lat2 = point2.getLatitude();
        double lon2 = point2.getLongitude();

        Log.e("Manisha c=o", lat1 + "," + lon1 + "=====" + lat2 + "," + lon2);

        // Uses the fix's own speed when it has one. Otherwise it divides distance by the elapsed
        // whole seconds, in km per hour: 500 m over 60 s is 0.5 km over 0.0166667 h, about 30.0.
        if (point1.hasSpeed()) {
            return point1.getSpeed();
        } else {
            // distanceBetween puts the distance in metres in d[0]; the larger array also receives
            // the bearings.
            float d[] = new float[3];
            Location.distanceBetween(lat1, lon1, lat2, lon2, d);
            double distanceMeters = d[0];

            double distanceKm = distanceMeters * 0.001;  //from m to km
            distanceKm = new BigDecimal(distanceKm).setScale(7, RoundingMode.HALF_EVEN).doubleValue();

            // Time runs from point2 to point1, so point2 must be the older fix; equal times give a
            // zero divisor.
            long timeInSeconds = ((point1.getTime() - point2.getTime())) / 1000;
            double timeInHrs = timeInSeconds / 3600.0;
            timeInHrs = new BigDecimal(timeInHrs).setScale(7, RoundingMode.HALF_EVEN).doubleValue();

            return (distanceKm/timeInHrs);



        }
    }


    public static double getDistance(Location currentLatlng, Location locHistory) {
        // One-time handoff: when travelStatus is ON, the stored travelDistance seeds the running
        // total, and the module field is cleared and set to OFF so it is added only once.
        if (HelloWorldModule.travelStatus.equals("ON")) {
            distanceOld = HelloWorldModule.travelDistance;

            Log.e("LLL", HelloWorldModule.travelStatus + "==" + distanceOld);
            HelloWorldModule.travelDistance = 0.0;
            HelloWorldModule.travelStatus = "OFF";
        }
        double lat1 = currentLatlng.getLatitude();
        double lon1 = currentLatlng.getLongitude();

        double lat2 = locHistory.getLatitude();
        double lon2 = locHistory.getLongitude();

        float results[] = new float[1];
        // The leg from the older to the newer point comes back in metres and is converted to km
        // rounded to four decimals. For example, 123.4 m gives 0.1234 km, and added to a running
        // 2.5 km the total becomes 2.6234.
        Location.distanceBetween(lat2, lon2, lat1, lon1, results);

        double distanceNew = results[0] * 0.001;  //from m to km
        distanceNew = new BigDecimal(distanceNew).setScale(4, RoundingMode.HALF_EVEN).doubleValue();

        Log.e("LLL", "Manisha OldDis=====" + distanceOld);
        Log.e("LLL", "Manisha NewDis=====" + distanceNew);
        distanceOld = distanceNew + distanceOld;
        distanceOld = new BigDecimal(distanceOld).setScale(4, RoundingMode.HALF_EVEN).doubleValue();
        Log.e("LLL", "Manisha Total=======" + distanceOld);

        return distanceOld;
    }


    public static void checkValid() {
        // Public and static, so it runs without a service instance. It uploads only when
        // checkInprogrssData is "check" and the buffer has records, and the login checks inside
        // the upload still apply.
        if (HelloWorldModule.checkInprogrssData.equals("check")) {
            if (arrayListLatLngEntities.size() > 0) {
                if (arrayListLatLngEntities != null) {
                    PatrollerRouteLatlngRequest(arrayListLatLngEntities);
                }
            }
        }
    }


    double distanceBetweenTwoPoint(double lat1, double lon1, double lat2, double lon2) {
        // Haversine formula: a is the squared half-chord and c the central angle in radians. With
        // the factor below, one degree of latitude gives about 111171 m, truncated to whole metres
        // by the int cast.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // earth radius in miles times metres per mile
        int d = (int) (c * 3958.75 * 1609.0);
        return d;
    }

    public float getBatteryLevel() {
        // Passing a null receiver returns the current sticky battery broadcast without registering
        // anything.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fallback when the battery extras are missing
        if (level == -1 || scale == -1) {
            return 50.0f;
        }

        // A level of 45 on a scale of 100 gives 45.0; the float division keeps fractions, so 3 of
        // 4 gives 75.0.
        return ((float) level / (float) scale) * 100.0f;
    }

    public static boolean checkGPSStatus(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; network-based location being enabled still reports false
        // while GPS is off.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    public String getProviderName() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(true);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);

        // With enabledOnly true only enabled providers qualify; if none match, the result can be
        // null, and it only reaches the log.
        String providerNameOne = lm.getBestProvider(criteria, true);

        return providerNameOne;
    }

    private double calAcceleration(double v0, double v1, double time) {
        // The units follow the arguments. With a time of 0 the result is NaN for equal speeds and
        // an infinity otherwise.
        return (v1 - v0) / time;
    }
}
