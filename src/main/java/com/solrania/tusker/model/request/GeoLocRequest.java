/*
 * Request body sending a single position fix: latitude, longitude, accuracy and source.
 */
package com.solrania.tusker.model.request;

import com.google.gson.annotations.SerializedName;

public class GeoLocRequest {

    /**
     * "lat": 0,
     * "long": 0,
     * "accr": 0,
     * "src": "string"
     */
    public GeoLocRequest.Payload pl;

    public static class Payload {
        public double lat;
        /**
         * Serialized under long, the key shown in the comment above, because Java forbids long as
         * a field name.
         */
        @SerializedName("long")
        public double longitude;
        public float accr;
        public String src;
    }
}
