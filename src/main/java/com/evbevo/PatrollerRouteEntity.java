/*
 * Wraps one trip's buffered points with the patroller's identity for a single bulk upload. Gson
 * writes each field name as a JSON key, and writes the list as the patrollingLocation array.
 */
package com.evbevo;

import java.util.ArrayList;

/**
 * Body of the patroller bulk upload (ApiInterface.getAllRoute): the buffered points of one trip.
 */
public class PatrollerRouteEntity {

    private String userName;
    private String patrollerTravellId;
    private String routeId;
    private String routeName;
    /**
     * During a trip the tests expect "inprogress" here.
     */
    private String status;
    /**
     * Each element is serialised with its own non-null fields.
     */
    private ArrayList<LatLngEntity> patrollingLocation;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPatrollerTravellId(String patrollerTravellId) {
        this.patrollerTravellId = patrollerTravellId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPatrollingLocation(ArrayList<LatLngEntity> patrollingLocation) {
        this.patrollingLocation = patrollingLocation;
    }
}
