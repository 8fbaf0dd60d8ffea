/*
 * Holds one order's data (identifiers, shipper, receiver and customer contacts, item counts,
 * weights, prices, discount fields and a list of OrderAct entries) and passes it between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor, reached through
 * CREATOR, must handle the same fields in the same order and with the same types. Weights are kept
 * as JSON array text, which getAllWeight parses and sums, and getItem adds the large and small
 * item counts. Boxed Integer counts may be null in memory but travel through a parcel as 0.
 */
package com.solrania.tusker.model.view;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrania.tusker.model.response.OrderAct;
import com.solrania.tusker.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Class to hold orders information
 */
public class Orders implements Parcelable {

  /**
   * Log tag used by writeToParcel and getAllWeight when they log an exception.
   */
  private static final String TAG = "Orders";
  private String orderId;

  private String refNo;

  /**
   * JSON array text of declared weights; getAllWeight falls back to it when act_weight is null or
   * two characters or shorter.
   */
  private String wt_dcl;

  /**
   * The four item counts are boxed and may be null. writeToParcel sends null as 0, and getItem
   * replaces null large and small counts with 0.
   */
  private Integer items_act;

  private Integer items_large;

  private Integer items_small;

  private Integer items_dec;

  private long eta;

  /**
   * JSON array text of actual weights; getAllWeight prefers it over wt_dcl when it is longer than
   * two characters.
   */
  private String act_weight;
  private float pr_est;
  private float pr_act;

  private String shipName;
  private String shipAdd;
  private String shipPhNo;

  private String recvName;
  private String recvAdd;
  private String recvPhno;

  private String custName;
  private String custPhNo;

  private String img;

  private int c_per;

  private String custId;
  private String shipId;
  private String recvId;

  private String shipCity;
  private String recvCity;

  /**
   * May be null. writeToParcel hands null through writeArray, and the Parcel constructor reads the
   * list back with readArrayList.
   */
  private ArrayList<OrderAct> orderActs;

  private String invoiceToken;

  private double priceInit;

  private double discount;

  private String disc_version;

  private String disc_coupon;

  private double distance;

  private String rfId;

  private long upd;

  private double priceFtr;

  private long pickupEndTime;

  public double getPriceFtr() {
    return priceFtr;
  }

  public void setPriceFtr(double priceFtr) {
    this.priceFtr = priceFtr;
  }

  public Orders() {

  }

  /**
   * Reads fields in exactly the order and types that writeToParcel writes them. A field added or
   * moved in one method must be mirrored here, or every later field is read from the wrong bytes.
   * Counts that were null are written as 0, so they come back as Integer 0 and are never null.
   */
  private Orders(Parcel orders) {

    orderId = orders.readString();
    refNo = orders.readString();
    wt_dcl = orders.readString();
    items_act = orders.readInt();
    items_large = orders.readInt();
    items_small = orders.readInt();
    items_dec = orders.readInt();
    eta = orders.readLong();
    act_weight = orders.readString();
    pr_est = orders.readFloat();
    pr_act = orders.readFloat();
    shipName = orders.readString();
    shipAdd = orders.readString();
    shipPhNo = orders.readString();
    recvName = orders.readString();
    recvAdd = orders.readString();
    recvPhno = orders.readString();
    custName = orders.readString();
    custPhNo = orders.readString();
    img = orders.readString();
    c_per = orders.readInt();
    orderActs = orders.readArrayList(null);
    invoiceToken = orders.readString();
    priceInit = orders.readDouble();
    discount = orders.readDouble();
    disc_version = orders.readString();
    disc_coupon = orders.readString();
    distance = orders.readDouble();
    rfId = orders.readString();
    upd = orders.readLong();
    pickupEndTime = orders.readLong();
    custId = orders.readString();
    shipId = orders.readString();
    recvId = orders.readString();
    shipCity = orders.readString();
    recvCity = orders.readString();
    priceFtr = orders.readDouble();
  }

  public long getUpd() {
    return upd;
  }

  public void setUpd(long upd) {
    this.upd = upd;
  }

  public void setRfId(String rfId) {
    this.rfId = rfId;
  }

  public double getDistance() {
    return distance;
  }

  public void setDistance(double distance) {
    this.distance = distance;
  }

  public void setDisc_coupon(String disc_coupon) {
    this.disc_coupon = disc_coupon;
  }

  public void setDisc_version(String disc_version) {
    this.disc_version = disc_version;
  }

  public void setPriceInit(double priceInit) {
    this.priceInit = priceInit;
  }

  public void setDiscount(double discount) {
    this.discount = discount;
  }

  public void setItems_small(Integer items_small) {
    this.items_small = items_small;
  }

  public void setItems_large(Integer items_large) {
    this.items_large = items_large;
  }

  public String getInvoiceToken() {
    return invoiceToken;
  }

  public void setInvoiceToken(String invoiceToken) {
    this.invoiceToken = invoiceToken;
  }

  public int getC_per() {
    return c_per;
  }

  public void setC_per(int c_per) {
    this.c_per = c_per;
  }

  public String getImg() {
    return img;
  }

  public void setImg(String img) {
    this.img = img;
  }


  /**
   * Set declared weights
   */
  public void setWt_dcl(String wt_dcl) {
    this.wt_dcl = wt_dcl;
  }

  /**
   * Set actual no of items
   */
  public void setItems_act(int items_act) {
    this.items_act = items_act;
  }

  /**
   * Set declared no of items
   */
  public void setItems_dec(int items_dec) {
    this.items_dec = items_dec;
  }

  /**
   * Get eta of order
   */
  public long getEta() {
    return eta;
  }

  /**
   * Set eta
   */
  public void setEta(long eta) {
    this.eta = eta;
  }

  /**
   * Get Estimated price of order
   */
  public float getPr_est() {
    return pr_est;
  }

  /**
   * Set estimated price
   */
  public void setPr_est(float pr_est) {
    this.pr_est = pr_est;
  }

  /**
   * Set Actual weights
   */
  public void setAct_weight(String act_weight) {
    this.act_weight = act_weight;
  }

  /**
   * Get Actual Price
   */
  public Float getPr_act() {
    // Returns a boxed Float, so the primitive pr_act is autoboxed on each call and the result is
    // never null.
    return pr_act;
  }

  /**
   * Set Actual Price
   */
  public void setPr_act(float pr_act) {
    this.pr_act = pr_act;
  }

  /**
   * get orderId
   */
  public String getOrderId() {
    return orderId;
  }

  /**
   * set orderId
   */
  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  /**
   * get refNo
   */
  public String getRefNo() {
    return refNo;
  }

  /**
   * set refNo
   */
  public void setRefNo(String refNo) {
    this.refNo = refNo;
  }

  /**
   * get shipName
   */
  public String getShipName() {
    return shipName;
  }

  /**
   * set shipName
   */
  public void setShipName(String shipName) {
    this.shipName = shipName;
  }

  /**
   * get shipAdd
   */
  public String getShipAdd() {
    return shipAdd;
  }

  /**
   * set shipAdd
   */
  public void setShipAdd(String shipAdd) {
    this.shipAdd = shipAdd;
  }

  /**
   * get recvName
   */
  public String getRecvName() {
    return recvName;
  }

  /**
   * set recvName
   */
  public void setRecvName(String recvName) {
    this.recvName = recvName;
  }

  /**
   * get shipPhNo
   */
  public String getShipPhNo() {
    return shipPhNo;
  }

  /**
   * set shipPhNo
   */
  public void setShipPhNo(String shipPhNo) {
    this.shipPhNo = shipPhNo;
  }

  /**
   * get recvAdd
   */
  public String getRecvAdd() {
    return recvAdd;
  }

  /**
   * set recvAdd
   */
  public void setRecvAdd(String recvAdd) {
    this.recvAdd = recvAdd;
  }

  /**
   * get custName
   */
  public String getCustName() {
    return custName;
  }

  /**
   * set custName
   */
  public void setCustName(String custName) {
    this.custName = custName;
  }

  /**
   * get recvPhno
   */
  public String getRecvPhno() {
    return recvPhno;
  }

  /**
   * set recvPhno
   */
  public void setRecvPhno(String recvPhno) {
    this.recvPhno = recvPhno;
  }

  /**
   * get custPhNo
   */
  public String getCustPhNo() {
    return custPhNo;
  }

  /**
   * set custPhNo
   */
  public void setCustPhNo(String custPhNo) {
    this.custPhNo = custPhNo;
  }

  /**
   * get custId
   */
  public String getCustId() {
    return custId;
  }

  /**
   * set custId
   */
  public void setCustId(String custId) {
    this.custId = custId;
  }

  /**
   * get shipId
   */
  public String getShipId() {
    return shipId;
  }

  /**
   * set shipId
   */
  public void setShipId(String shipId) {
    this.shipId = shipId;
  }

  /**
   * get recvId
   */
  public String getRecvId() {
    return recvId;
  }

  /**
   * set recvId
   */
  public void setRecvId(String recvId) {
    this.recvId = recvId;
  }

  /**
   * get shipCity
   */
  public String getShipCity() {
    return shipCity;
  }

  /**
   * set shipCity
   */
  public void setShipCity(String shipCity) {
    this.shipCity = shipCity;
  }

  /**
   * get recvCity
   */
  public String getRecvCity() {
    return recvCity;
  }

  /**
   * set recvCity
   */
  public void setRecvCity(String recvCity) {
    this.recvCity = recvCity;
  }

  public ArrayList<OrderAct> getOrderActs() {
    return orderActs;
  }

  public void setOrderActs(ArrayList<OrderAct> orderActs) {
    this.orderActs = orderActs;
  }

  @Override
  public int describeContents() {
    // Returns 0 because the parcel carries no file descriptors.
    return 0;
  }

  /**
   * Write to parcel
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Any exception here is logged and rethrown, so a partly written parcel is not passed on.
    try {
      // Keep this order field for field in step with the Parcel constructor.
      dest.writeString(orderId);
      dest.writeString(refNo);

      dest.writeString(wt_dcl);
      // Null counts are written as 0 because writeInt takes a primitive, and unboxing a null
      // Integer would throw NullPointerException.
      dest.writeInt(items_act != null ? items_act : 0);
      dest.writeInt(items_large != null ? items_large : 0);
      dest.writeInt(items_small != null ? items_small : 0);
      dest.writeInt(items_dec != null ? items_dec : 0);
      dest.writeLong(eta);
      dest.writeString(act_weight);
      dest.writeFloat(pr_est);
      dest.writeFloat(pr_act);
      dest.writeString(shipName);
      dest.writeString(shipAdd);
      dest.writeString(shipPhNo);
      dest.writeString(recvName);
      dest.writeString(recvAdd);
      dest.writeString(recvPhno);
      dest.writeString(custName);
      dest.writeString(custPhNo);
      dest.writeString(img);
      dest.writeInt(c_per);
      dest.writeArray(orderActs != null ? orderActs.toArray() : null);
      dest.writeString(invoiceToken);
      dest.writeDouble(priceInit);
      dest.writeDouble(discount);
      dest.writeString(disc_version);
      dest.writeString(disc_coupon);
      dest.writeDouble(distance);
      dest.writeString(rfId);
      dest.writeLong(upd);
      dest.writeLong(pickupEndTime);
      dest.writeString(custId);
      dest.writeString(shipId);
      dest.writeString(recvId);
      dest.writeString(shipCity);
      dest.writeString(recvCity);
      dest.writeDouble(priceFtr);
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Entire weight of the order
   */
  public String getAllWeight() {
    // Sums in double and truncates only once at the end: ["1.5","2.7"] sums to 4.2 and returns
    // "4".
    double allWeight = 0;
    try {
      JSONArray jsonArray;
      // A length of two or less covers null, "" and "[]" (an empty JSON array), so in those cases
      // the declared weights are used instead.
      if (act_weight == null || act_weight.length() <= 2) {
        jsonArray = new JSONArray(wt_dcl);
      } else {
        jsonArray = new JSONArray(act_weight);
      }

      int count = jsonArray.length();

      for (int c = 0; c < count; c++) {
        // Each element is read as a string and then parsed, so numeric text is accepted. A
        // non-numeric element throws and ends the loop.
        double i = Double.parseDouble(jsonArray.getString(c));
        allWeight += i;
      }
    } catch (Exception e) {
      // On any failure the error is logged and the sum reached so far is returned. For example,
      // the result is "0" when the JSON itself cannot be parsed.
      Logger.getInstance().error(TAG, e);
    }

    return String.valueOf((int) allWeight);
  }

  /**
   * Counts only large and small items; items_act and items_dec are left out.
   */
  public int getItem() {
    // Writing 0 back into the fields is a lasting side effect. With large = 2 and small = null,
    // the call returns 2 and items_small stays 0 afterwards.
    if (items_large == null) {
      items_large = 0;
    }
    if (items_small == null) {
      items_small = 0;
    }
    return items_large + items_small;
  }

  /**
   * Android uses this to rebuild an Orders from a parcel through the private constructor and to
   * allocate typed arrays.
   */
  public static final Parcelable.Creator<Orders> CREATOR
      = new Parcelable.Creator<Orders>() {
    public Orders createFromParcel(Parcel in) {
      return new Orders(in);
    }

    public Orders[] newArray(int size) {
      return new Orders[size];
    }
  };
}
