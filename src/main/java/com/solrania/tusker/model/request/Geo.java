/*
 * Request body batching location messages under a creator block. Each Msgs entry holds ids, a long
 * m_dt, a type and one GLoc fix with position, altitude, accuracy, speed and source.
 */
package com.solrania.tusker.model.request;

import com.google.gson.annotations.SerializedName;

public class Geo {
    public Pl pl;

    public static class Pl {

        public CRT crt;


        public Msgs[] msgs;

    }

    public static class Msgs {

        public int f_ntf;

        public String f_id;

        public String l_id;

        public long m_dt;

        public GLoc g_loc;

        public int type;

    }

    public static class GLoc {
        public double lat;
        /**
         * Writes longitude under the JSON key long, since long cannot be a Java field name.
         */
        @SerializedName("long")
        public double longitude;
        public double alt;
        public float accr;
        public float spd;
        public String src;

    }

    public static class CRT {
        public String app;
        public String o_id;
        public String o_ty;
    }
}
