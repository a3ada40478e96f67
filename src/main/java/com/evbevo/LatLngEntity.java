/*
 * Carries one point of a patroller's trip, with every value held as a string. The class has
 * setters and no getters: Gson reads the private fields by reflection, so each field name, spelled
 * as it stands, is the JSON key the backend receives and the tests read. Renaming a field changes
 * that key. A field left unset stays null, and Gson's default settings leave it out of the body.
 */
package com.evbevo;

/**
 * One buffered fix of a patroller's trip, sent inside PatrollerRouteEntity.
 */
public class LatLngEntity {

    private String lattitude;
    private String longitude;
    /**
     * Running trip total in km, carried on each point. The first point of a trip reports 0.0.
     */
    private String travellDistance;
    /**
     * In GoogleService's points this is the fix's own m/s, e.g. 8.0 for an 8 m/s fix.
     */
    private String speed;
    /**
     * In km/h: a 20 m/s fix gives 72.0 (20 × 3.6).
     */
    private String mobileSpeed;
    private String time;
    private String lastLatLongUpdateDate;
    /**
     * Change of speed between fixes over the seconds between them, e.g. 0 to 20 m/s in 5 s gives
     * 4.
     */
    private String suddenAcceleration;
    /**
     * 20 to 2 m/s in 5 s gives -3.6.
     */
    private String suddenBraking;
    private String suddenAccelerationYesNo;
    private String suddenBrakingYesNo;
    private String mobilDistance;
    /**
     * "Yes" once a patroller has driven just over two hours (7200 s).
     */
    private String noRestDriveFlag;
    /**
     * Battery level 45 of scale 50 gives 90.0.
     */
    private String batteryPercentage;
    private String GPSONOFF;
    /**
     * "false" marks the closing record that is added when the service stops.
     */
    private String serviceIsRunning;
    private String serviceDatetime;
    private String appState;
    private String appStateDatetime;

    public void setLattitude(String lattitude) {
        this.lattitude = lattitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setTravellDistance(String travellDistance) {
        this.travellDistance = travellDistance;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setMobileSpeed(String mobileSpeed) {
        this.mobileSpeed = mobileSpeed;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLastLatLongUpdateDate(String lastLatLongUpdateDate) {
        this.lastLatLongUpdateDate = lastLatLongUpdateDate;
    }

    public void setSuddenAcceleration(String suddenAcceleration) {
        this.suddenAcceleration = suddenAcceleration;
    }

    public void setSuddenBraking(String suddenBraking) {
        this.suddenBraking = suddenBraking;
    }

    public void setSuddenAccelerationYesNo(String suddenAccelerationYesNo) {
        this.suddenAccelerationYesNo = suddenAccelerationYesNo;
    }

    public void setSuddenBrakingYesNo(String suddenBrakingYesNo) {
        this.suddenBrakingYesNo = suddenBrakingYesNo;
    }

    public void setMobilDistance(String mobilDistance) {
        this.mobilDistance = mobilDistance;
    }

    public void setNoRestDriveFlag(String noRestDriveFlag) {
        this.noRestDriveFlag = noRestDriveFlag;
    }

    public void setBatteryPercentage(String batteryPercentage) {
        this.batteryPercentage = batteryPercentage;
    }

    public void setGPSONOFF(String GPSONOFF) {
        this.GPSONOFF = GPSONOFF;
    }

    public void setServiceIsRunning(String serviceIsRunning) {
        this.serviceIsRunning = serviceIsRunning;
    }

    public void setServiceDatetime(String serviceDatetime) {
        this.serviceDatetime = serviceDatetime;
    }

    public void setAppState(String appState) {
        this.appState = appState;
    }

    public void setAppStateDatetime(String appStateDatetime) {
        this.appStateDatetime = appStateDatetime;
    }
}
