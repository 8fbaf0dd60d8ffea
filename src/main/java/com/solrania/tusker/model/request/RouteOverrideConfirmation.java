/*
 * Request body naming a transporter or depot under hand_over_actor_id, plus an action string; the
 * Java field names differ from the JSON keys.
 */
package com.solrania.tusker.model.request;

import com.google.gson.annotations.SerializedName;

public class RouteOverrideConfirmation {


    public Pl pl;

    public static class Pl {

        @SerializedName("hand_over_actor_id")
        public String transporterOrDepotId;

        @SerializedName("action")
        public String action;
    }
}
