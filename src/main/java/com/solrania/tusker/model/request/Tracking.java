/*
 * Request body listing source and destination pairs plus an estm flag. Each end is a Place with a
 * type, an id and optional coordinates.
 */
package com.solrania.tusker.model.request;

import com.google.gson.annotations.SerializedName;

public class Tracking {
    public Payload pl;

    public static class Payload {

        public P_sep p_sep[];

        public boolean estm;

    }

    public static class P_sep {

        public Source src;

        public Destination dst;

    }

    public static class Destination{
        public Place place;
    }

    public static class Source{
        public Place place;
    }

    public static class Place {

        public int type;
        /**
         * Boxed Doubles, so the coordinates may be null; the key is long because Java reserves
         * that word.
         */
        @SerializedName("long")
        public Double longitude;

        public String id;

        public Double lat;
    }
}
