/*
 * Response listing depots and transporters, each with an id, a contact and a live status. Depots
 * reach their contact through loc and transporters through ownr, both sharing one Contact shape
 * with first name, mobile and name. Gson maps the JSON keys onto fields.
 */
package com.solrania.tusker.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class defining the response of class Route Depot and Transporter
 *
 */

public class RouteDepotAndTransportersResponse {

  public Payload pl;

  public static class Contact {
    @SerializedName("f_name")
    public String firstName;

    @SerializedName("p_mob")
    public String mobileNumber;

    @SerializedName("name")
    public String name;

  }

  public static class Owner {
    @SerializedName("cntct")
    public Contact contact;

  }

  public static class Location {
    @SerializedName("cntct")
    public Contact contact;

  }

  public static class Depot {
    public String id;

    @SerializedName("live_status")
    public LiveStatus liveStatus;

    @SerializedName("loc")
    public Location location;

  }

  public static class Transporter {
    public String id;

    @SerializedName("live_status")
    public LiveStatus liveStatus;


    @SerializedName("ownr")
    public Owner owner;

  }

  /**
   * All live status values are boxed, so each is null when its key is absent.
   */
  public static class LiveStatus {

    @SerializedName("distance")
    public Double distance;
    @SerializedName("expected_travel_time")
    public Double ETA;

    @SerializedName("capacity")
    public Double capacity;
    @SerializedName("last_seen")
    public Long lastSeen;

  }

  public static class Payload {
    public List<Depot> depots;
    public List<Transporter> transporters;

  }
}
