/*
 * Request body filtering provisional account entries by receiver and sender account, a from date,
 * an update-date window and a list of status codes, with paging and sorting.
 */
package com.solrania.tusker.model.request;

import java.util.List;

public class AccountProvisionalRequest {


    public AccountProvisionalRequest.Payload pl;

    public static class Payload{
        public Receiver rcvr_acc;

        public Sender sndr_acc;

        public Long f_dt;

        public int pg_no;

        public int size;

        public String s_by;

        public int s_dir;

        public boolean acc_usr_flg;

        /**
         * The boxed date bounds and the status list stay null when unset, while pg_no, size and
         * s_dir default to 0.
         */
        public Long upd_dt_from;

        public Long upd_dt_to;

        public List<Integer> status;
    }

    public static class Receiver {
        public AccUser acc_usr;
    }
    public static class Sender {
        public AccUser acc_usr;
    }
    public static class AccUser
    {
        public User usr;
        public String target_id;
        public int acc_ty;
        public int acc_sub_ty;
    }
    public static class User
    {
        public String usr_id;
        public String usr_ty;
    }

}
