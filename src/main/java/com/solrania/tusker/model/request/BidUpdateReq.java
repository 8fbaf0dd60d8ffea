/*
 * Flat update for one bid id: an amount, a nullable boxed status and a long upd value.
 */
package com.solrania.tusker.model.request;

public class BidUpdateReq {
    public String id;

    public double amnt;

    public Integer sts;

    public long upd;
}
