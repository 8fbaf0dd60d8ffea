/*
 * Request body searching by name with a result limit, and sending the caller's GeoLocation under
 * the JSON key geo.
 */
package com.solrania.tusker.model.request;

import com.google.gson.annotations.SerializedName;

public class RouteDepotOrTransporter {
    public RouteDepotOrTransporter.Pl pl;

    @SerializedName("geo")
    public GeoLocation geoLocation;

    public static class Pl {

        @SerializedName("name")
        public String query;

        /**
         * size is boxed, so the limit can be left null.
         */
        @SerializedName("limit_by_best")
        public Integer size;
    }
}
