/*
 * Response listing franchisees under pl.frncs, each exposing its owner's id and contact first and
 * last name. Gson maps short keys such as ownr and cntct onto readable fields.
 */
package com.solrania.tusker.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Class defining the DEPO response object
 *
 */

public class DepoUserResponse {

  public Payload pl;

  public static class Contact {
    @SerializedName("f_name")
    public String firstName;

    @SerializedName("l_name")
    public String lastName;
  }

  public static class Owner {
    @SerializedName("cntct")
    public Contact contact;
    public String id;
  }

  public static class Franchisee {
    @SerializedName("ownr")
    public Owner owner;

  }

  public static class Payload {
    public Franchisee[] frncs;
  }
}
