/*
 * Request body sending a batch of task interactions. Each entry has an object id and type, a
 * GeoLocation fix, a long time and an integer interaction type, all mapped to short JSON keys.
 */
package com.solrania.tusker.model.request;

import com.google.gson.annotations.SerializedName;

public class TaskStatusRequest {
    public TaskStatusRequest.Payload[] pl;

    public static class Payload {
        @SerializedName("o_id")
        public String objectId;

        @SerializedName("o_type")
        public String objectType;

        @SerializedName("geo")
        public GeoLocation geo;
        @SerializedName("i_at")
        public long interectionAt;
        @SerializedName("i_type")
        public int intrectionType;

    }

    /**
     * Nested Geo uses the lat, long, accr and src keys with a double accuracy; the payload's geo
     * field is typed GeoLocation, not this class.
     */
    public static class Geo {
        @SerializedName("lat")
        public double latitude;
        @SerializedName("long")
        public double longitude;
        @SerializedName("accr")
        public double accuracy;
        @SerializedName("src")
        public String source;
    }
}
