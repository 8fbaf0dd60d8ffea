/*
 * Request body selecting one account user's ledger entries within a time window, paged and sorted;
 * the nesting runs pl, acc, acc_usr, usr.
 */
package com.solrania.tusker.model.request;

public class AccountLedgersRequest {


    public AccountLedgersRequest.Payload pl;

    public static class Payload{


        public AccountLedgersRequest.Account acc;




        /**
         * c_f_dt and c_t_dt are boxed Longs, so either bound can be left null. The int and boolean
         * fields always carry a value, 0 or false by default.
         */
        public Long c_f_dt;




        public Long c_t_dt;

        public int pg_no;

        public int size;

        public String s_by;

        public int s_dir;

        public boolean acc_usr_flg;

    }

    public static class Account {
        public AccountLedgersRequest.AccUser acc_usr;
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
