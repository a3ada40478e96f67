/*
 * Holds the live-position body. Gson writes each field name as the key, so username, lattitude and
 * longitude are exactly what the backend receives.
 */
package com.evbevo;

/**
 * Body of the live-position PUT (ApiInterface.getLogin).
 */
public class LoginEntity {

    private String username;
    private String lattitude;
    private String longitude;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setLattitude(String lattitude) {
        this.lattitude = lattitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
