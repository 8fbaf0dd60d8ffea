/*
 * Position fix embedded in other requests, with longitude sent under the JSON key long.
 */
package com.solrania.tusker.model.request;

import com.google.gson.annotations.SerializedName;

public class GeoLocation {
    public double lat;
    @SerializedName("long")
    public double longitude;
    public double alt;
    public float accr;
    public float spd;
    public String src;
}
