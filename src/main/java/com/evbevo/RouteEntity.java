/*
 * Carries a route user's position for the route PUT. Gson writes each field name as the JSON key.
 */
package com.evbevo;

/**
 * Body of the route-position PUT (ApiInterface.getRoutelatlng).
 */
public class RouteEntity {

    private String username;
    /**
     * The tests expect digit groups shaped dd/dd/dddd, with the time shaped dd:dd:dd.
     */
    private String latlongDate;
    private String latlongTime;
    /**
     * "0" in every shown request.
     */
    private String eta;
    /**
     * Taken from HelloWorldModule.routeTicketId, e.g. T-42.
     */
    private String ticketId;
    private String currentLattitude;
    private String currentLongitude;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setLatlongDate(String latlongDate) {
        this.latlongDate = latlongDate;
    }

    public void setLatlongTime(String latlongTime) {
        this.latlongTime = latlongTime;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public void setCurrentLattitude(String currentLattitude) {
        this.currentLattitude = currentLattitude;
    }

    public void setCurrentLongitude(String currentLongitude) {
        this.currentLongitude = currentLongitude;
    }
}
