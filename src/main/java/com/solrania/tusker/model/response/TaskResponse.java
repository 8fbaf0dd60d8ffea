/*
 * Gson-mapped holders for a task response: the top level has tasks, which wraps an array of
 * TasksData one level deeper, and oth, a flat TasksData array. Each TasksData links to nested
 * types for plan times, location, contact, audit logs and owner, where Owner reaches a contact
 * through Trptr or Frnc, then Ownr, then ContctAssoc. Fields without @SerializedName must match
 * JSON keys by their own names.
 */
package com.solrania.tusker.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TaskResponse {
    public Tasks tasks;
    public TasksData[] oth;

    public static class Plan {
        public long start;
        public long end;
    }

    public static class InterectionLogs {
        /**
         * The annotation, not the field name, ties this to the JSON key, so the field can be
         * renamed but the annotation value must stay.
         */
        @SerializedName("i_type")
        public int interactionType;
    }

    public static class Aud {
        @SerializedName("i_logs")
        public InterectionLogs[] intrctionLogs;
    }

    public static class Addn {
        public String f_dl;
        public int ts_typ;
    }

    public static class Contact {
        public String name;
        public String mob;
        public String o_id;
        public int o_ty;
    }

    public static class TasksData {
        public String id;
        public int status;
        public long est;
        public long ect;
        public long ow_seq_l;
        public int od_seq;
        public int o_sts;
        public boolean actionable;
        public Plan plan;
        public Locations.LocationData loc;
        public String od_id;
        public int s_type;
        public Contact cntct;
        /**
         * Raw ArrayList, so Gson picks element types itself and callers must cast each element.
         */
        public ArrayList inst;
        public ArrayList acts;
        public Aud aud;
        public Addn addn;
        public Owner ownr;
        public String pr_id;
        public int ow_ty;
        public int type;
    }

    public static class Tasks {
        public TasksData[] tasks;

    }

    //----------------------------------Owner Properties----------------------------------------

    public static class Owner {
        public Trptr tptr;
        public Frnc frnc;
        public int exu_type;
    }

    public static class Trptr {
        public Ownr ownr;
        public String id;
    }

    public static class Frnc {
        public Ownr ownr;
        public String id;
    }

    public static class Ownr {
        public int status;
        public ContctAssoc cntct;
        public String id;
    }

    public static class ContctAssoc {
        @SerializedName("f_name")
        public String firstName;
        @SerializedName("p_mob")
        public String primaryMob;
        @SerializedName("l_name")
        public String lastName;

    }

}
