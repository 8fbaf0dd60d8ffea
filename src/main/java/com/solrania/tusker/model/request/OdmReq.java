/*
 * Request body reporting a unit count with an owner, a long rd_time and an image reference string.
 */
package com.solrania.tusker.model.request;

public class OdmReq {
    public Payload pl;
    public static class Payload{

        public int units;

        public Owner ownr;

        public long rd_time;

        public String img_ref;

    }

    public static class Owner{

        public int o_ty ;

        public String o_id ;
    }
}
