/*
 * Request body pairing a token string and dr_id with an owner, given as an id and an integer type.
 */
package com.solrania.tusker.model.request;

public class FcmToken {
    public Payload pl;
    public static class Payload{
        public Owner ownr;
        public String dr_id;
        public String tkn;
    }
    public static class Owner{
      public String o_id;
      public int o_ty;
    }

}
