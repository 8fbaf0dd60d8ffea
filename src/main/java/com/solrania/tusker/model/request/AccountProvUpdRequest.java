/*
 * Request body describing one transaction between a sender and a receiver account. Each side is
 * identified through acc_usr by a user id plus an account type and sub-type.
 */
package com.solrania.tusker.model.request;

public class AccountProvUpdRequest {


    public AccountProvUpdRequest.Payload pl;

    public static class Payload{
        public long tx_dt;
        public double amt;
        public int tx_ty;
        public String tx_ref_num;
        public String currency;
        public AccountProvUpdRequest.Receiver rcvr_acc;
        public AccountProvUpdRequest.Sender sndr_acc;
    }

    /**
     * Receiver and Sender have the same shape and share the AccUser and User classes below; they
     * differ only in which payload field holds them.
     */
    public static class Receiver {
        public AccUser acc_usr;
    }
    public static class Sender {
        public AccUser acc_usr;
    }
    public static class AccUser
    {
        public User usr;
        public int acc_sub_ty;
        public int acc_ty;
    }

    public static class User
    {
        public String usr_id;
    }

}
