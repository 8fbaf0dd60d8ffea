/*
 * Request body filtering tasks by status and priority arrays, by several owner ids of one owner
 * type and by an optional est_f to est_t window. It also sets paging, sorting and the owner
 * limits.
 */
package com.solrania.tusker.model.request;

public class TasksAssociated {
    public TasksAssociated.Pl pl;

    public static class Pl{

        public int[] t_sts;
        public int[] prts;
        public String[] t_own_ids;
        public String t_own_type;
        public int pg_no;
        public Long est_f;
        public Long est_t;

        public String s_by;
        public int s_dir;
        public boolean min_owner;
        public int lim_owner;
    }
}
