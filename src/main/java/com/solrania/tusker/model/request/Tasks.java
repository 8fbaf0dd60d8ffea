package com.solrania.tusker.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body for a paged, sorted task list, filtered by priorities, statuses and task owner,
 * with cnt and i_logs flags.
 */
public class Tasks {


    public Pl pl;

    public static class Pl{
        public int pg_no;
        public int size;
        /**
         * f_dt is boxed and may be null, whereas the other numbers default to 0.
         */
        public Long f_dt;
        public int s_dir;
        public String s_by;
        public boolean cnt;
        public int[] prts;
        /**
         * Raw List, serialized by each element's runtime type.
         */
        public List t_sts;
        @SerializedName("t_own_id")
        public String taskOwnerId;
        @SerializedName("t_own_type")
        public String taskOwnerType;
        @SerializedName("i_logs")
        public boolean informationLog;
    }
}
