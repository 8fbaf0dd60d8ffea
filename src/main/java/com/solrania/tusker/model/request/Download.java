/*
 * Request body asking for one user's records page by page, with a size, a sort key and direction,
 * and an optional from date.
 */
package com.solrania.tusker.model.request;

public class Download{

        public Pl pl;

        public static class Pl {

            public String u_id;
            public int pg_no;
            public int size;
            public Long f_dt;
            public int s_dir;
            public String s_by;


        }



    }
