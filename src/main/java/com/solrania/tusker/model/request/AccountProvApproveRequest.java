/*
 * Request body carrying a processed date, an amount, a transaction reference, a remark and a
 * status code for one provisional account entry.
 */
package com.solrania.tusker.model.request;

public class AccountProvApproveRequest {


    public AccountProvApproveRequest.Payload pl;

    public static class Payload{
        public long prcsd_dt;

        public double amt;

        public String tr_ref;

        public String rmrk;

        public int status;

    }

}
