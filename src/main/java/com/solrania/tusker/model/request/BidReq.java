/*
 * Request body for a paged, sorted list of bids placed by one bidder, given by owner id and type.
 * It also carries an auction flag and a from date f_dt, which is null when unset.
 */
package com.solrania.tusker.model.request;

public class BidReq {

    public BidReq.Payload pl;

    public static class Payload{
        public Long f_dt;
        public int pg_no;
        public int size;
        public Bddr bddr;
        public boolean auctn;
        public int s_dir;
        public String s_by;

    }

    public static class Bddr
    {
        public String o_id;

        public int o_ty;

    }

}
