/*
 * Request body asking for a price: source and destination, order time, weight, small and large
 * package counts, an integer category and several flags, including the two surcharge flags.
 */
package com.solrania.tusker.model.request;

public class ReadPrice {
    public Pl pl;

    public static class Pl {
        public int spkg;
        public String u_id;
        public String src;
        public String dst;
        public long odt;
        public String d_cd;
        public double wt;
        public boolean tsur;
        public boolean vsur;
        public int lpkg;
        public boolean upd;
        public boolean d_app;
        public int cat;
    }

}
