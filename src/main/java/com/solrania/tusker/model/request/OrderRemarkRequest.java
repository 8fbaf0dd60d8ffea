/*
 * Request body adding a remark to the item named by id, with a key block made of the s_key and
 * k_typ strings.
 */
package com.solrania.tusker.model.request;

public class OrderRemarkRequest {

    public OrderRemarkRequest.Payload pl;

    public static class Payload {
        public Key key;

        public Remarks rmk;

        public String id;

    }

    public static class Remarks {

        public String rmk;

    }

    public static class Key {
        public String s_key;
        public String k_typ;
    }


}
