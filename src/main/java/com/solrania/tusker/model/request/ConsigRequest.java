/*
 * Batch of patch sets; each set applies a list of path, op code and value changes to the object
 * named by oid.
 */
package com.solrania.tusker.model.request;

public class ConsigRequest {


    public Payload[] pl;

    public static class Payload {
        public Patch[] ptchs;
        public String oid;
    }

    public static class Patch {


        public String path;
        public int op;

        /**
         * val is typed Object, so one patch can carry any value type.
         */
        public Object val;
    }
}
