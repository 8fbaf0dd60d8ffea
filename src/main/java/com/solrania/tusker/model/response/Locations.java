/*
 * Response listing locations under pl.locs with lst and tot counters. Each location carries an
 * address, a contact, a geo point, a description, a public flag and a status. Gson maps the
 * abbreviated JSON keys onto descriptive field names.
 */
package com.solrania.tusker.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Class defining the location definition
 *
 */

public class Locations {
  public PL pl;

  public static class Geo {
    @SerializedName("lat")
    public double latitude;

    /**
     * The JSON key long is a Java keyword, so the field takes another name.
     */
    @SerializedName("long")
    public double lng;

    @SerializedName("src")
    public String source;
  }

  public static class Contact {
    @SerializedName("f_name")
    public String firstName;

    @SerializedName("l_name")
    public String lastName;

    @SerializedName("p_alt")
    public String primaryAlternateNo;

    @SerializedName("p_mob")
    public String primaryMobile;
  }

  public static class Address {
    @SerializedName("a_l1")
    public String addressLine1;

    public String city;

    @SerializedName("cntry")
    public String country;

    /**
     * The annotation repeats the field name, so it changes nothing about the mapping.
     */
    @SerializedName("dst")
    public String dst;

    @SerializedName("lmrk")
    public String landmark;

    @SerializedName("loc")
    public String location;

    public String pin;

    @SerializedName("plc_id")
    public String placeId;

    @SerializedName("s_dist")
    public String s_dist;

    public String state;
  }

  /**
   * The order responses reuse this shape for both the shipper and the receiver.
   */
  public static class LocationData {
    @SerializedName("addr")
    public Address address;

    @SerializedName("cntct")
    public Contact contact;

    @SerializedName("desc")
    public String description;

    public Geo geo;
    public String id;

    @SerializedName("pub")
    public boolean pub;

    public int status;
  }

  public static class PL {
    public LocationData[] locs;
    public long lst;

    public int tot;
  }
}
