/*
 * Request body holding only a from date, boxed so it can be left null.
 */
package com.solrania.tusker.model.request;

public class PriceOverrideReq {
    public Pl pl;

    public static class Pl {

        public Long f_dt;
    }


}
