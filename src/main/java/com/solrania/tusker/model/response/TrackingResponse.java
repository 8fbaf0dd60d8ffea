/*
 * Gson-mapped holder for a tracking payload, an array of Separations whose short JSON keys are
 * mapped to readable field names.
 */
package com.solrania.tusker.model.response;

import com.google.gson.annotations.SerializedName;

public class TrackingResponse {

    public Payload pl;

    public static class Payload {
        public Separations[] separations;
    }

    public static class Separations {
        @SerializedName("ty")
        public int type;
        @SerializedName("dst_src")
        public int destSource;
        /**
         * Boxed types stay null when the JSON omits the key, unlike the int fields, which read as
         * 0.
         */
        @SerializedName("dst")
        public Double distance;
        @SerializedName("dur")
        public Integer duration;
        @SerializedName("s_desc")
        public String sourceDesc;
        @SerializedName("t_desc")
        public String targetDesc;
        @SerializedName("src")
        public String source;
        @SerializedName("trgt")
        public String target;
    }
}
