/*
 * Login response carrying the session token, its expiry and a response type, plus the user's
 * profile. The profile holds the user with contact details and a user type string. It also holds
 * the depot location, franchisee and transporter, each with its own id and its owner's id. Gson
 * maps short keys like tkn, exp and exu_type onto readable fields.
 */
package com.solrania.tusker.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Class defining the response object fro login response
 *
 */

public class LoginResponse {

  public Payload pl;

  public static class Flag {
    public int status;
  }

  public static class Location {
    public String id;
    public boolean pub;
    public int status;
    public int type;
  }

  public static class Contact {
    @SerializedName("p_alt")
    public String altMobileNo;
    @SerializedName("f_name")
    public String firstName;
    @SerializedName("l_name")
    public String lastName;
    @SerializedName("name")
    public String name;
    @SerializedName("p_mob")
    public String primaryMobileNo;
  }

  public static class User {
    public Contact cntct;
    public String id;
  }

  public static class Owner {
    public String id;
  }

  public static class Depot {
    public Location loc;
  }

  public static class Transporter {
    public String id;
    public Owner ownr;
  }

  public static class Franchisee {
    public String id;
    public Owner ownr;

  }

  public static class Profile {

    public Depot depot;
    public Franchisee frnc;
    public Transporter tptr;
    public User user;
    @SerializedName("exu_type")
    public String userType;
  }

  public static class Payload {
    @SerializedName("exp")
    public String expiryTime;

    public Profile profile;
    public int rsp_type;
    @SerializedName("tkn")
    public String token;
  }
}
