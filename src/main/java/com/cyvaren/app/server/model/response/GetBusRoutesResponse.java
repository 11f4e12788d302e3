/*
 * Gson model of one bus route: most fields are private with getters, while id, avatar and
 * driverPic are public with no getter and route is public with getRoute as well.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * A bus route with its driver and pickup/drop-off times.
 */
public class GetBusRoutesResponse {

    /**
     * Integer, so it is null rather than 0 when the key is missing.
     */
    @SerializedName("id")
    public Integer id;
    @SerializedName("bus_name")
    private String busName;
    @SerializedName("number_plate")
    private String numberPlate;
    @SerializedName("driver_name")
    private String driverName;
    @SerializedName("main_route")
    private String mainRoute;
    /**
     * The four time fields stay as the server's strings; nothing here parses or orders them.
     */
    @SerializedName("pickup_from")
    private String pickupFrom;
    @SerializedName("pickup_to")
    private String pickupTo;
    @SerializedName("drop_off_from")
    private String dropOffFrom;
    @SerializedName("drop_off_to")
    private String dropOffTo;
    /**
     * Text, so leading zeros and a plus sign survive decoding.
     */
    @SerializedName("driver_mobile")
    private String driverMobile;
    /**
     * route and main_route are separate keys with separate fields; getRoute returns this one.
     */
    @SerializedName("route")
    public String route;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("driver_pic")
    public String driverPic;

    public String getBusName() {
        return busName;
    }

    public String getNumberPlate() {
        return numberPlate;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getMainRoute() {
        return mainRoute;
    }

    public String getRoute() {
        return route;
    }

    public String getPickupFrom() {
        return pickupFrom;
    }

    public String getPickupTo() {
        return pickupTo;
    }

    public String getDropOffFrom() {
        return dropOffFrom;
    }

    public String getDropOffTo() {
        return dropOffTo;
    }

    public String getDriverMobile() {
        return driverMobile;
    }
}
