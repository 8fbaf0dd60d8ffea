/*
 * Request body of four flags and an array of pairs. Each pair runs from a source owner, given by
 * id and type, to a destination Place given by type and id.
 */
package com.solrania.tusker.model.request;

public class TransporterPlaceRequest {
    public Payload pl;
    public static class Payload{
        public boolean orch;

        public boolean curr;

        public boolean estm;

        public boolean optmz;

        public Apsepration[] ap_sep;

    }
        /**
         * Apsepration, Source, Dest and Place are nested in the outer class, not in Payload,
         * whatever the indentation suggests.
         */
        public static class Apsepration{

            public Source src;

            public Dest dst;

        }

        public static class Source{

            public String o_id;

            public int o_ty;

        }

        public static class Dest{
            public Place place;
        }

        public static class Place {

            public int type;


            public String id;

        }

}
