/*
 * Request body looking up accounts by owner, target id, account type and sub-type, or by a list of
 * users, with paging.
 */
package com.solrania.tusker.model.request;

public class AccountRequest {


    public Payload pl;

    public static class Payload {
        public Owner owner;

        public String target_id;

        public int acc_ty;

        public int acc_sub_ty;

        /**
         * usrs is an array of user id and type pairs, so several users can be sent in one request.
         */
        public AccountRequest.User[] usrs;

        public int pg_no;

        public int size;

        public boolean acc_usr_flg;
    }

    public static class User {
        public String usr_id;
        public String usr_ty;
    }

    public static class Owner{
        public String o_id;
        public int o_ty;
    }

    public static class CrLimit{
        public int max;
        public int min;
    }
}
