package com.evbevo;

/**
 * The signed-in session. The app's front end fills these fields in; both location services read
 * them, and BackgroundLocationUpdateService.getDistance clears travelDistance and travelStatus.
 * Strings that nobody set stay null.
 */
public class HelloWorldModule {

    public static String logInOut;
    public static String username;
    public static String authToken;

    public static String routeUsername;
    public static String routeAuthToken;
    public static String routeTicketId;
    public static String routeStatus;

    public static String userRole;
    public static String patrollerlogInOut;
    public static String patrollerID;
    public static String patrollerUsername;
    public static String patrollerRouteID;
    public static String patrollerRouteName;

    /**
     * "ON" asks getDistance to seed its running total once from travelDistance, in km.
     */
    public static String travelStatus;
    public static double travelDistance;

    public static String checkInprogrssData;
    public static String isAppState;
    public static String isAppStateDateTime;
}
