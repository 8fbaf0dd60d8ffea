/*
 * Response for a single order, whose payload is one OrdersData. The order draws on types defined
 * across the response model: activity steps from OrderAct, the customer from Users, the shipper
 * and receiver from Locations, and tasks from TaskResponse. Local types cover the legal
 * acknowledgements, the pricing breakdown and the consignment. Gson maps the abbreviated JSON keys
 * onto descriptive fields.
 */
package com.solrania.tusker.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Class defining the order response paket
 *
 */

public class OrderResponse {

  public OrdersData pl;

  public static class Eptw {
    public long end;
  }

  public static class Legal {
    @SerializedName("r_ack")
    public String receiverAck;

    @SerializedName("s_ack")
    public String shipperAck;
  }

  public static class Price {
    @SerializedName("disc")
    public double discount;

    @SerializedName("d_cd")
    public String discountCode;

    @SerializedName("dist")
    public double distance;

    @SerializedName("d_ver")
    public String downloadVersion;

    @SerializedName("lb_ch")
    public double labourCharge;

    @SerializedName("pr_act")
    public double priceAct;

    @SerializedName("pr_est")
    public double priceEstimated;

    @SerializedName("pr_f")
    public double priceFinal;

    @SerializedName("pr_init")
    public double priceInitial;

    @SerializedName("pr_rcv")
    public double priceReceived;

    /**
     * The time and volume surcharges are ints, while the other price amounts are doubles.
     */
    @SerializedName("pr_t_sur")
    public int priceTimeSurcharge;

    @SerializedName("p_ver")
    public String priceVersion;

    @SerializedName("pr_v_sur")
    public int priceVolSurcharge;

    @SerializedName("tax")
    public double tax;

  }

  public static class Consignment {
    @SerializedName("cat")
    public int category;

    @SerializedName("desc")
    public String description;

    @SerializedName("img")
    public String image;

    @SerializedName("it_act")
    public int itemActual;

    @SerializedName("it_dcl")
    public int itemDeclare;

    @SerializedName("it_lg")
    public int itemLarge;

    @SerializedName("it_sm")
    public int itemSmall;

    @SerializedName("s_pay")
    public boolean shipperPay;

    @SerializedName("val_dcl")
    public double valueDeclare;

    /**
     * This is a raw ArrayList, so Gson fills it with whatever element values the JSON holds, such
     * as Double for numbers.
     */
    @SerializedName("wt_act")
    public ArrayList weightActual;

    @SerializedName("wt_dcl")
    public ArrayList weightDeclare;

    @SerializedName("vol_act")
    public int volumeActual;
  }

  public static class OrdersData {
    @SerializedName("actvty")
    public OrderAct[] activity;

    /**
     * c_per and ept_w have no annotation, so they bind to keys of the same name.
     */
    public int c_per;

    @SerializedName("consgt")
    public Consignment consignment;

    @SerializedName("cust")
    public Users.UserData customer;

    public long ept;

    /**
     * ept_w wraps only an end time, next to the plain ept and eta values.
     */
    public Eptw ept_w;
    public long eta;
    public String id;

    @SerializedName("invc_tok")
    public String invoiceToken;

    @SerializedName("lgl")
    public Legal legal;

    @SerializedName("o_dt")
    public long orderDate;

    @SerializedName("prc")
    public Price price;

    @SerializedName("rcvr")
    public Locations.LocationData receiver;

    @SerializedName("ref_no")
    public String refNo;

    @SerializedName("shppr")
    public Locations.LocationData shipper;
    public int status;
    public TaskResponse.Tasks tasks;

    /**
     * This is also a raw ArrayList, filled by Gson with the JSON's own element values.
     */
    @SerializedName("trk_ids")
    public ArrayList trackerIds;

    @SerializedName("upd")
    public long update;
  }
}
