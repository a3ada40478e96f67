/*
 * Checks which kind of network is active whenever a broadcast arrives, and logs an error when
 * there is none. Two private helpers build location payloads from the static session fields of
 * HelloWorldModule. One is a user's coordinates, the other a route point with date, time and
 * ticket id. Each helper logs the payload as JSON through serialize and posts it asynchronously
 * through a Retrofit ApiInterface, logging the outcome. Both helpers replace the shared
 * iApiInterface field on every call and only act while HelloWorldModule.logInOut holds "true".
 */
package com.evbevo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateReceiver extends BroadcastReceiver {

    private ApiInterface iApiInterface;
    boolean connected = true;
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    private final static String default_notification_channel_id = "default";
    /**
     * These are this class's own codes returned by getConnectivityStatus, not
     * ConnectivityManager's type values; 0 stands for no usable network.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    Context mcontext;
    String latitude, longitude;
    @Override
    public void onReceive(final Context context, Intent intent) {
        mcontext=context;
        // Only the not-connected branch does anything; Wi-Fi and mobile results fall through
        // silently.
        int conn = getConnectivityStatus(context);
        if (conn == TYPE_WIFI) {

        } else if (conn == TYPE_MOBILE) {

        } else if (conn == TYPE_NOT_CONNECTED) {
            Log.e("brodacst ","Not connected to Internet");

        }
    }

    /**
     * Maps the active network to the local codes; a null active network and any type other than
     * Wi-Fi or mobile (for example ethernet) both yield TYPE_NOT_CONNECTED, so an active
     * ConnectivityManager.TYPE_WIFI network returns 1.
     */
    public int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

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
     * Converts the elements one at a time with a fresh Gson, and each tree overwrites the previous
     * one, so the returned string is the JSON of the last element only.
     */
    public String serialize(final List<LoginEntity> list) {
        JsonElement json = null;
        for (final Object object : list) {
            json = new Gson().toJsonTree(object);

        }
        Log.d("Log", ":: json JsonElement==================================\n  " + json.toString());
        return json.toString();
    }

    private void LatlngRequest(String latitude, String longitude) {
        try {

            // logInOut must be non-null here; a null would throw inside the try and be swallowed
            // by the catch below, so no request is sent.
            if (HelloWorldModule.logInOut.equals("true")) {
                // Without both a username and a token the method returns without sending anything
                // or logging.
                if (HelloWorldModule.username != null && HelloWorldModule.authToken != null) {

                    LoginEntity entity = new LoginEntity();
                    entity.setUsername(HelloWorldModule.username);

                    entity.setLattitude(latitude);
                    entity.setLongitude(longitude);
                    List<LoginEntity> loginEntities = new ArrayList<>();
                    loginEntities.add(entity);
                    // The serialized string is used only for this log line; the request below is
                    // given the entity object itself.
                    Log.d("Log ", "strJsonObj  ++++ \n\n " + serialize(loginEntities));
                    // A new service instance is built on every call and stored in the shared
                    // field, replacing any earlier one.
                    iApiInterface = ApiClient.provideRetrofit().create(ApiInterface.class);
                    Call<String> call = iApiInterface.getLogin("application/json", "application/json", HelloWorldModule.authToken, entity);
                    // enqueue returns at once and the result arrives only in the callbacks, so the
                    // surrounding try/catch never sees network failures.
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // Unsuccessful HTTP responses reach onResponse too, but are not
                            // logged.
                            if (response.isSuccessful()) {
                                Log.d("Asha", response.toString());
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            Log.e("test fali", String.valueOf(t.getMessage()));
                            // SocketTimeoutException is a subclass of IOException, so it must be
                            // tested first or timeouts would print the generic "Timeout" message.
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
     * Route variant of LatlngRequest; it also needs routeTicketId, and it sends date, time and eta
     * alongside the coordinates.
     */
    private void RouteLatlngRequest(String latitude, String longitude) {
        try {

            if (HelloWorldModule.logInOut.equals("true")) {
                if (HelloWorldModule.routeUsername != null && HelloWorldModule.routeAuthToken != null&&HelloWorldModule.routeTicketId!=null) {

                    // The date is day/month/year and the time is 24-hour, both in the device's
                    // default locale, so half past nine in the evening is sent as "21:30:00".
                    final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    String date = dateFormat.format(new Date());
                    final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    String currentTime = sdf.format(new Date());


                    RouteEntity entity = new RouteEntity();
                    entity.setUsername(HelloWorldModule.routeUsername);
                    entity.setLatlongDate(date);
                    entity.setLatlongTime(currentTime);
                    // ETA is always sent as the fixed string "0".
                    entity.setEta("0");
                    entity.setTicketId(HelloWorldModule.routeTicketId);
                    entity.setCurrentLattitude(latitude);
                    entity.setCurrentLongitude(longitude);
                    // raw list: serialize() is declared for LoginEntity but only serializes each element
                    List routeEntities = new ArrayList<>();
                    routeEntities.add(entity);
                    Log.d("Log ", "strJsonObj  ++++ \n\n " + serialize(routeEntities));
                    iApiInterface = ApiClient.provideRetrofit().create(ApiInterface.class);
                    // Unlike getLogin, this endpoint is given one "application/json" string before
                    // the route token.
                    Call<String> call = iApiInterface.getRoutelatlng("application/json", HelloWorldModule.routeAuthToken, entity);
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.isSuccessful()) {
                                Log.d("Asha", response.toString());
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
            // Any exception raised while building or enqueuing the request, including a null
            // logInOut, ends here with only a stack trace.
            e.printStackTrace();
        }
    }

}
