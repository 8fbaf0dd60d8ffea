/*
 * Request body with a date window, boxed so either end can be null, and a target owner id and
 * type.
 */
package com.solrania.tusker.model.request;

public class DepoUserRequest {
    public Payload pl;
    public static class Payload{
        public Long f_dt;
        public Long t_dt;
        public String t_own_id;
        public String t_own_type;
    }
}
