/*
 * Request body for a paged, sorted order list, filtered by crt_id and an optional date window
 * whose boxed ends may be null.
 */
package com.solrania.tusker.model.request;

public class GetOrders {
    public Pl pl;

    public static class Pl {
        public int pg_no;
        public int size;
        public Long f_dt;
        public Long t_dt;
        public String s_by;
        public int s_dir;
        public String crt_id;
        public boolean actvty;

    }

}
