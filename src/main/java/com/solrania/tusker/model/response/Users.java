/*
 * Gson-mapped user list: pl carries tot and lst with an array of UserData, each with a contact and
 * a location of the type TaskResponse also uses.
 */
package com.solrania.tusker.model.response;

import com.google.gson.annotations.SerializedName;

public class Users {
    public PL pl;

    public static class PL {
        public int tot;
        public long lst;
        public UserData[] users;
    }

    public static class UserData {
        public String id;
        public int sex;
        public UserContact cntct;
        public Locations.LocationData loc;
    }

    public static class UserContact {
        @SerializedName("f_name")
        public String f_name;
        @SerializedName("p_mob")
        public String p_mob;
    }
}
