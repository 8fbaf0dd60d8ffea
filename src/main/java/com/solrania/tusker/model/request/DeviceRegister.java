/*
 * Request body registering a device by a numeric d_id, a string a_id and d_ty.
 */
package com.solrania.tusker.model.request;

public class DeviceRegister {
    public Payload pl;

    public static class Payload {
        public long d_id;

        public String a_id;

        public String d_ty;
    }
}
