/*
 * Request body reporting a reason code and a remark for a raw list of task ids. It also carries a
 * timestamp, a GeoLocation fix and a boxed nxt_p_t that may be null.
 */
package com.solrania.tusker.model.request;

import java.util.ArrayList;

public class PickupNotRdyReq {
    public Payload pl;

    public static class Payload{
        public Rmk rmk;
        public long ts;
        public GeoLocation geo;
        public ArrayList t_ids;
        public Long nxt_p_t;

    }
    public static class Rmk{
        public int rjn;
        public String rmk;
    }

}
