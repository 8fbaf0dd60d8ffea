/*
 * Response for a list of orders: the payload holds the orders array, an oth array of task data, a
 * tot count and lst. Each order mirrors the single-order shape but adds volume dimensions,
 * effective weight, a barcode, a pck flag, tax attributes, and raw JSON for documents and category
 * tags. Params holds the inputs of a price calculation and is the only type with code. It converts
 * itself to and from a JSON string, building a fresh Gson on each call.
 */
package com.solrania.tusker.model.response;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class defining the order response paket
 *
 */

public class OrdersResponse {

  public Payload pl;

  public static class Eptw {
    public long end;
  }

  public static class Legal {
    @SerializedName("r_ack")
    public String recvAck;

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

    @SerializedName("pr_ty")
    public int priceBillingType;

    @SerializedName("pr_est")
    public double priceEstimated;

    /**
     * priceFTR is a boxed Double, so an absent pr_ftr key leaves it null rather than zero.
     */
    @SerializedName("pr_ftr")
    public Double priceFTR;

    @SerializedName("pr_f")
    public double priceFinal;

    @SerializedName("pr_fx")
    public boolean priceFix;

    @SerializedName("pr_init")
    public double priceInit;

    @SerializedName("pr_rcv")
    public double priceReceived;

    @SerializedName("pr_t_sur")
    public int priceTimeSurcharge;

    @SerializedName("p_ver")
    public String priceVersion;

    @SerializedName("pr_v_sur")
    public int priceVolSurCharge;

    /**
     * These are the nested pricing parameters; the same Params type can also be rebuilt from a
     * JSON string through fromJSONString.
     */
    @SerializedName("params")
    public Params params;

    public double tax;
    public double sur;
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

    @SerializedName("vol_act")
    public int volumeActual;

    @SerializedName("vol")
    public Vol volume;

    @SerializedName("wt_act")
    public ArrayList weightActual;
    @SerializedName("wt_dcl")
    public ArrayList weightDeclare;

    /**
     * wt_eff is a single double, while the actual and declared weights are raw lists.
     */
    @SerializedName("wt_eff")
    public double weightEffective;

    /**
     * Kept as a JsonElement, so the tags stay as a parse tree of any JSON shape for the caller to
     * read.
     */
    @SerializedName("ctgry_tgs")
    public JsonElement categoryTags;
  }

  public static class Vol {
    @SerializedName("ln")
    public double length;
    @SerializedName("br")
    public double breath;
    @SerializedName("ht")
    public double height;
  }

  public static class Payload {
    /**
     * oth holds task data returned beside the orders, typed from TaskResponse.
     */
    public TaskResponse.TasksData[] oth;
    public OrdersData[] orders;
    public int tot;
    public long lst;
  }

  public static class OrdersData {

    @SerializedName("actvty")
    public OrderAct[] activity;

    @SerializedName("c_per")
    public int c_per;

    /**
     * consgt has no annotation, so the field name itself is the JSON key here, unlike the
     * single-order response that renames it.
     */
    public Consignment consgt;

    @SerializedName("cust")
    public Users.UserData customer;

    public long ept;

    @SerializedName("ept_w")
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

    @SerializedName("trk_ids")
    public ArrayList trackerIds;

    /**
     * sec is a raw ArrayList here, while Params declares sec as a List of String.
     */
    @SerializedName("sec")
    public ArrayList sec;

    /**
     * update is a boxed Long, so a missing upd stays null, whereas the single-order response uses
     * a primitive long.
     */
    @SerializedName("upd")
    public Long update;

    @SerializedName("barcode")
    public String barcode;
    public boolean pck;

    /**
     * documents is a JsonElement, accepting any JSON structure without a fixed type.
     */
    @SerializedName("documents")
    public JsonElement documents;

    @SerializedName("attributes")
    public Attributes attributes;
  }
/**
 * Tax splits for the order, as boxed Doubles so that each can be null when its key is absent.
 */
public static class Attributes {
  @SerializedName("tax_igst")
  public Double taxIGST;
  @SerializedName("tax_sgst")
  public Double taxSGST;
  @SerializedName("tax_cgst")
  public Double taxCGST;


}
  /**
   * Price calculation inputs in which every field is boxed, a String or a List, so each stays null
   * when absent. Because Gson's default toJson leaves null fields out, a partial object serialises
   * back to only the keys it holds.
   */
  public static class Params {

    public String dst;
    public String src;
    public String dcode;
    @SerializedName("isDiscAutoGenerated")
    public Boolean isDiscAutoGenerated;
    @SerializedName("dapp")
    public Boolean dapp;
    @SerializedName("cat")
    public Integer cat;
    @SerializedName("minPrice")
    public Double minPrice;
    @SerializedName("fixedPrice")
    public Double fixedPrice;
    @SerializedName("lpkg")
    public Integer lpkg;
    @SerializedName("spkg")
    public Integer spkg;
    @SerializedName("deliveryOdaOverride")
    public Double deliveryOdaOverride;
    @SerializedName("pickupOdaOverride")
    public Double pickupOdaOverride;
    @SerializedName("sPay")
    public Boolean sPay;
    @SerializedName("taxRate")
    public Double taxRate;
    @SerializedName("payerGst")
    public String payerGst;
    @SerializedName("taxRateOverridden")
    public Boolean taxRateOverridden;
    @SerializedName("walkInDest")
    public Boolean walkInDest;
    @SerializedName("walkInSource")
    public Boolean walkInSource;

    @SerializedName("minTaxableAmount")
    public Double minTaxableAmount;
    @SerializedName("pickupLocationState")
    public String pickupLocationState;
    @SerializedName("payerLocationState")
    public String payerLocationState;

    //auto price params
    @SerializedName("sec")
    public List<String> sec;
    @SerializedName("billingType")
    public Integer billingType;
    @SerializedName("wt")
    public Double wt;
    /**
     * vol is a list of doubles here, whereas the consignment carries volume as a Vol object with
     * named dimensions.
     */
    @SerializedName("vol")
    public List<Double> vol;
    @SerializedName("sur")
    public Double sur;
    @SerializedName("tsur")
    public Boolean tsur;
    /**
     * lhRate and the step rate fields are kept as plain strings; Gson does not parse their
     * content.
     */
    @SerializedName("lhRate")
    public String lhRate;
    public String sourceODAStepRates;
    @SerializedName("destODAStepRates")
    public String destODAStepRates;
    public String sourceMRStepRates;
    @SerializedName("destMRStepRates")
    public String destMRStepRates;
    public String sourceWalkStepRates;
    @SerializedName("destWalkStepRates")
    public String destWalkStepRates;
    @SerializedName("isPFAutoGenerated")
    public Boolean isPFAutoGenerated;
    @SerializedName("pricingFactor")
    public Double pricingFactor;
    @SerializedName("sameDepotDelivery")
    public Boolean sameDepotDelivery;
    @SerializedName("sameDepotDeliveryDiscount")
    public Double sameDepotDeliveryDiscount;
    @SerializedName("destDepotDistance")
    public Double destDepotDistance;
    public Double sourceDepotDistance;
    /**
     * Parses a JSON string into Params with a default Gson: unknown keys are ignored, absent ones
     * stay null, and a null string yields null.
     */
    public static Params fromJSONString(String jsonStr) {
      Gson gson = new Gson();
      return gson.fromJson(jsonStr, Params.class);
    }

    /**
     * Serialises this object with a default Gson, which omits null fields, so only the parameters
     * that were set appear in the output. Each call builds a new Gson instance.
     */
    public String toJSONString() {
      Gson gson = new Gson();
      return gson.toJson(this);
    }
  }

  public static class CategoryTags {
    public String name;
  }
}
