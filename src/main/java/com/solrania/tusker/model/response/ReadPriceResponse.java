/*
 * Result of a price read: Gson fills one payload from short JSON keys with the actual price,
 * price, category, discount and its code, distance, download and price versions, and a
 * time-surcharge flag.
 */
package com.solrania.tusker.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Class defining the response for Read price
 *
 */

public class ReadPriceResponse {
  public Pl pl;

  public static class Pl {
    @SerializedName("act_pr")
    public double actPrice;
    @SerializedName("cat")
    public int category;
    @SerializedName("disc")
    public double discount;
    @SerializedName("d_cd")
    public String discountCode;
    @SerializedName("dist")
    public double distance;
    @SerializedName("d_ver")
    public String downloadVersion;
    @SerializedName("price")
    public double price;
    @SerializedName("pr_ver")
    public String priceVersion;
    @SerializedName("tsur")
    public boolean timeSurcharge;
  }
}
