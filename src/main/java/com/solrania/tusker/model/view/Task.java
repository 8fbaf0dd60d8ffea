/*
 * Holds one task's data as a mutable bean: identifiers, shipper and receiver contact and address
 * fields, item counts, weight strings, timing values, pricing and tax figures, display flags, and
 * nested parcelable objects. Android components pass it through a Parcel. writeToParcel and the
 * private Parcel constructor rely only on position, so both must list the same fields in the same
 * order with the same primitive types. getAllWeight derives a total from JSON weight text.
 * compareTo orders tasks by ownrId, then by type. The nested InvoicePriceDetails keeps an invoice
 * breakdown copied from PricingData and is parcelled as the final entry.
 */
package com.solrania.tusker.model.view;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.solrania.api.pricing.PricingData;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.NumberUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Every field is plain state with no validation or synchronization. The only derived values are
 * getAllWeight, isShipperPayer and the ordering in compareTo. That ordering reads only ownrId and
 * type, so two tasks that differ elsewhere but share both values compare as 0.
 */
public class Task implements Parcelable, Comparable<Task> {
  /**
   * Android looks up this public static field named CREATOR by reflection to rebuild Task
   * instances from a Parcel, including tasks nested inside other parcelables or lists.
   */
  public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
    @Override
    public Task createFromParcel(Parcel source) {
      // Delegates to the private constructor, which reads fields in the exact order writeToParcel
      // wrote them.
      return new Task(source);
    }

    @Override
    public Task[] newArray(int size) {
      // Returns an array of nulls sized for Parcel's typed-array reads; the framework fills the
      // slots itself.
      return new Task[size];
    }
  };
  /**
   * Tag passed to Logger when getAllWeight catches a parse failure.
   */
  private static final String TAG = "Task";
  private String plcId;
  private String priceRecv;
  private String taskId;
  private String orderId;
  private String refNo;
  /**
   * JSON array text whose elements getAllWeight parses as numbers and sums when actWeight holds no
   * usable array.
   */
  private String weight;
  private int itemsActual;
  private int itemsLarge;
  private int itemSmall;

  private int itemsDeclare;
  private String name;
  private String phNo;
  private String altPhNo;
  private String city;
  /**
   * Boxed Float that writeToParcel unboxes, so it must be set before the task is parcelled.
   */
  private Float value;
  private int status;
  private int type;
  private String acts;
  /**
   * JSON array text that getAllWeight prefers over weight once it is longer than two characters.
   */
  private String actWeight;
  private long eta;
  private String consgImage;
  private String orderFstName;
  private String orderLastName;
  private String orderMobileNo;
  private String orderAddress;
  private String priceEstemtd;
  private String priceActual;
  private String recvName;
  private String recvPhNo;
  private String sig;
  private String custId;
  private int isCustDisplay;
  private String locId;
  private int od_seq;
  private long ow_seq;
  private String recvAdd;
  private String addressLine1;
  private String pin;
  private String recvCity;
  private String shipId;
  private String recvId;
  private String orderPlacedId;
  private int cat;
  private String shipPin;
  private String recvPin;
  private int priceVolSurcharge;
  private int priceTimeSurcharge;
  private String shipName;
  private String shipPhNo;
  private String shipAdd;
  private String shipCity;
  private String invoiceToken;
  private double priceInit;
  private double discount;
  private String discntVrsn;
  private String discntCoupon;
  private double distance;
  private String rfId;
  private String rfIdSwipe;
  private double valueDeclr;
  private double lat;
  private double longitude;
  private long pickupEndTime;
  /**
   * Boxed Long that writeToParcel unboxes with writeLong, so it must be non-null before
   * parcelling. After a Parcel round trip it is never null.
   */
  private Long ect;
  private String locality;
  private int resgnCheckedSts;
  private int shipperPay;
  private String inst;
  /**
   * Same unboxing rule as ect: writeToParcel calls writeLong on it, so it must be set before
   * parcelling.
   */
  private Long est;
  private String ownrId;
  private int ownrType;
  private int tsTyp;
  private String lmrk;
  private long pStart;
  private long pEnd;
  private String taskPlanTime;
  private int sType;
  private int oSts;
  private boolean pec;
  private String vol;
  private String sec;
  private String desc;
  private String prId;
  private double tax;
  private double taxCGST;
  private double taxSGST;
  private double taxIGST;
  private double priceFinal;
  private double labourCharge;
  private double volWeight;
  private double sur;
  private boolean prFix;
  private boolean isPriceEnable;
  private CategoryView categoryView;
  private ConfigUnit weightUnit;
  private ConfigUnit currencyUnit;
  private boolean isTwelveHourUnit;
  private int intrectionType;
  private boolean isPkgLrgVisible;
  private boolean isWeightConstrantEnable;
  private boolean isP2PEnable;
  private double priceFtr;
  private int priceBillType;
  private String geoSource;
  private boolean isTaskActionable;
  private String nearByDeliveryName;
  private String nearByDeliveryPhno;
  private boolean isPriceOnline;
  private int taskUserType;
  private String taskLbl;
  private String orderDocument;
  /**
   * Created empty with the object and never replaced, because there is no setter. writeToParcel
   * does not write it, so a task rebuilt from a Parcel starts with an empty map again.
   */
  private Map<String, Document> documentMap = new HashMap<>();
  private String documentIDs;
  /**
   * Stays null until setInvoicePriceDetails runs. writeParcelable and readParcelable carry null
   * through a Parcel round trip unchanged.
   */
  private InvoicePriceDetails invoicePriceDetails = null;
  private PriceParams priceParams;

  private int orderStatus;

  private String barcodeNumber;
  private String barcodeNoScan;
  private String orderDesc;

  private String categoryTags;
  private long taskCompTime;
  private String recvState;
  private String shipState;

  public Task() {
  }

  public long getTaskCompTime() {
    return taskCompTime;
  }

  public void setTaskCompTime(long taskCompTime) {
    this.taskCompTime = taskCompTime;
  }

  public String getCategoryTags() {
    return categoryTags;
  }

  public void setCategoryTags(String categoryTags) {
    this.categoryTags = categoryTags;
  }

  public String getOrderDesc() {
    return orderDesc;
  }

  public void setOrderDesc(String orderDesc) {
    this.orderDesc = orderDesc;
  }

  public String getBarcodeNoScan() {
    return barcodeNoScan;
  }

  public void setBarcodeNoScan(String barcodeNoScan) {
    this.barcodeNoScan = barcodeNoScan;
  }

  public String getBarcodeNumber() {
    return barcodeNumber;
  }

  public void setBarcodeNumber(String barcodeNumber) {
    this.barcodeNumber = barcodeNumber;
  }

  public int getOrderStatus() {
    return orderStatus;
  }

  public void setOrderStatus(int orderStatus) {
    this.orderStatus = orderStatus;
  }

  public PriceParams getPriceParams() {
    return priceParams;
  }

  public void setPriceParams(PriceParams priceParams) {
    this.priceParams = priceParams;
  }

  public String getTaskLbl() {
    return taskLbl;
  }

  public void setTaskLbl(String taskLbl) {
    this.taskLbl = taskLbl;
  }

  public int getTaskUserType() {
    return taskUserType;
  }

  public void setTaskUserType(int taskUserType) {
    this.taskUserType = taskUserType;
  }

  public boolean isPriceOnline() {
    return isPriceOnline;
  }

  public void setPriceOnline(boolean isPriceOnline) {
    this.isPriceOnline = isPriceOnline;
  }

  public String getNearByDeliveryName() {
    return nearByDeliveryName;
  }

  public void setNearByDeliveryName(String nearByDeliveryName) {
    this.nearByDeliveryName = nearByDeliveryName;
  }

  public String getNearByDeliveryPhno() {
    return nearByDeliveryPhno;
  }

  public void setNearByDeliveryPhno(String nearByDeliveryPhno) {
    this.nearByDeliveryPhno = nearByDeliveryPhno;
  }

  public boolean isTaskActionable() {
    return isTaskActionable;
  }

  public void setTaskActionable(boolean taskActionable) {
    this.isTaskActionable = taskActionable;
  }

  public String getGeoSource() {
    return geoSource;
  }

  public void setGeoSource(String geoSource) {
    this.geoSource = geoSource;
  }

  public int getPriceBillType() {
    return priceBillType;
  }

  public void setPriceBillType(int priceBillType) {
    this.priceBillType = priceBillType;
  }

  public double getPriceFtr() {
    return priceFtr;
  }

  public void setPriceFtr(double priceFtr) {
    this.priceFtr = priceFtr;
  }

  public boolean isP2PEnable() {
    return isP2PEnable;
  }

  public void setP2PEnable(boolean p2PEnable) {
    isP2PEnable = p2PEnable;
  }

  public boolean isWeightConstrantEnable() {
    return isWeightConstrantEnable;
  }

  public void setWeightConstrantEnable(boolean weightConstrantEnable) {
    isWeightConstrantEnable = weightConstrantEnable;
  }

  public boolean isPkgLrgVisible() {
    return isPkgLrgVisible;
  }

  public void setPkgLrgVisible(boolean pkgLrgVisible) {
    isPkgLrgVisible = pkgLrgVisible;
  }

  public int getIntrectionType() {
    return intrectionType;
  }

  public void setIntrectionType(int intrectionType) {
    this.intrectionType = intrectionType;
  }

  public boolean isTwelveHourUnit() {
    return isTwelveHourUnit;
  }

  public void setTwelveHourUnit(boolean twelveHourUnit) {
    isTwelveHourUnit = twelveHourUnit;
  }

  public ConfigUnit getWeightUnit() {
    return weightUnit;
  }

  public void setWeightUnit(ConfigUnit weightUnit) {
    this.weightUnit = weightUnit;
  }

  public ConfigUnit getCurrencyUnit() {
    return currencyUnit;
  }

  public void setCurrencyUnit(ConfigUnit currencyUnit) {
    this.currencyUnit = currencyUnit;
  }

  public CategoryView getCategoryView() {
    return categoryView;
  }

  public void setCategoryView(CategoryView categoryView) {
    this.categoryView = categoryView;
  }

  public boolean isPriceEnable() {
    return isPriceEnable;
  }

  public void setPriceEnable(boolean priceEnable) {
    isPriceEnable = priceEnable;
  }

  public boolean isPrFix() {
    return prFix;
  }

  public void setPrFix(boolean prFix) {
    this.prFix = prFix;
  }

  public double getSur() {
    return sur;
  }

  public void setSur(double sur) {
    this.sur = sur;
  }

  public double getVolWeight() {
    return volWeight;
  }

  public void setVolWeight(double volWeight) {
    this.volWeight = volWeight;
  }

  public double getPriceFinal() {
    return priceFinal;
  }

  public void setPriceFinal(double priceFinal) {
    this.priceFinal = priceFinal;
  }

  public double getTax() {
    return tax;
  }

  public void setTax(double tax) {
    this.tax = tax;
  }

  public double getTaxCGST() {
    return taxCGST;
  }

  public void setTaxCGST(double taxCGST) {
    this.taxCGST = taxCGST;
  }

  public double getTaxSGST() {
    return taxSGST;
  }

  public void setTaxSGST(double taxSGST) {
    this.taxSGST = taxSGST;
  }

  public double getTaxIGST() {
    return taxIGST;
  }

  public void setTaxIGST(double taxIGST) {
    this.taxIGST = taxIGST;
  }

  public double getLabourCharge() {
    return labourCharge;
  }

  public void setLabourCharge(double labourCharge) {
    this.labourCharge = labourCharge;
  }

  public int getoSts() {
    return oSts;
  }

  public void setoSts(int oSts) {
    this.oSts = oSts;
  }

  public String getOrderAddress() {
    return orderAddress;
  }

  public void setOrderAddress(String orderAddress) {
    this.orderAddress = orderAddress;
  }

  public String getTaskPlanTime() {
    return taskPlanTime;
  }

  public void setTaskPlanTime(String taskPlanTime) {
    this.taskPlanTime = taskPlanTime;
  }

  public long getpStart() {
    return pStart;
  }

  public void setpStart(long pStart) {
    this.pStart = pStart;
  }

  public long getpEnd() {
    return pEnd;
  }

  public void setpEnd(long pEnd) {
    this.pEnd = pEnd;
  }

  public int getsType() {
    return sType;
  }

  public void setsType(int sType) {
    this.sType = sType;
  }

  public String getPrId() {
    return prId;
  }

  public void setPrId(String prId) {
    this.prId = prId;
  }

  public String getAltPhNo() {
    return altPhNo;
  }

  public void setAltPhNo(String altPhNo) {
    this.altPhNo = altPhNo;
  }

  public String getDesc() {
    return desc;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public String getSec() {
    return sec;
  }

  public void setSec(String sec) {
    this.sec = sec;
  }

  public boolean isPec() {
    return pec;
  }

  public void setPec(boolean pec) {
    this.pec = pec;
  }

  public String getVol() {
    return vol;
  }

  public void setVol(String vol) {
    this.vol = vol;
  }

  public String getOrderDocument() {
    return orderDocument;
  }

  public void setOrderDocument(String orderDocument) {
    this.orderDocument = orderDocument;
  }

  /**
   * Returns the live field, not a copy, so callers fill or edit the map through this reference.
   */
  public Map<String, Document> getDocumentMap() {
    return documentMap;
  }

  public String getDocumentIDs() {
    return documentIDs;
  }

  public void setDocumentIDs(String documentIDs) {
    this.documentIDs = documentIDs;
  }

  public InvoicePriceDetails getInvoicePriceDetails() {
    return invoicePriceDetails;
  }

  /**
   * Builds a new InvoicePriceDetails each call from the primitive values pricingData returns at
   * that moment. Later changes to pricingData are therefore not reflected. pricingData must be
   * non-null, because the constructor calls its getters directly.
   */
  public void setInvoicePriceDetails(PricingData pricingData) {
    this.invoicePriceDetails = new InvoicePriceDetails(pricingData);
  }

  public String getLmrk() {
    return lmrk;
  }

  public void setLmrk(String lmrk) {
    this.lmrk = lmrk;
  }

  public int getTsTyp() {
    return tsTyp;
  }

  public void setTsTyp(int tsTyp) {
    this.tsTyp = tsTyp;
  }

  public int getOwnrType() {
    return ownrType;
  }

  public void setOwnrType(int ownrType) {
    this.ownrType = ownrType;
  }

  public String getOwnrId() {
    return ownrId;
  }

  public void setOwnrId(String ownrId) {
    this.ownrId = ownrId;
  }

  public String getInst() {
    return inst;
  }

  public void setInst(String inst) {
    this.inst = inst;
  }

  public Long getEst() {
    return est;
  }

  public void setEst(Long est) {
    this.est = est;
  }

  public int getItemsActual() {
    return itemsActual;
  }

  public void setItemsActual(int itemsActual) {
    this.itemsActual = itemsActual;
  }

  public int getItemsLarge() {
    return itemsLarge;
  }

  public void setItemsLarge(int itemsLarge) {
    this.itemsLarge = itemsLarge;
  }

  public int getItemSmall() {
    return itemSmall;
  }

  public void setItemSmall(int itemSmall) {
    this.itemSmall = itemSmall;
  }

  public int getItemsDeclare() {
    return itemsDeclare;
  }

  public void setItemsDeclare(int itemsDeclare) {
    this.itemsDeclare = itemsDeclare;
  }

  public int getShipperPay() {
    return shipperPay;
  }

  /**
   * Only the value 1 counts as true. 0, 2 or any other stored code returns false.
   */
  public boolean isShipperPayer() {
   return shipperPay == 1;
  }

  public void setShipperPay(int shipperPay) {
    this.shipperPay = shipperPay;
  }

  public double getLat() {
    return lat;
  }

  public void setLat(double lat) {
    this.lat = lat;
  }

  public double getLongitude() {
    return longitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public void setOw_seq(long ow_seq) {
    this.ow_seq = ow_seq;
  }

  public void setPickupEndTime(long pickupEndTime) {
    this.pickupEndTime = pickupEndTime;
  }

  public double getValueDeclr() {
    return valueDeclr;
  }

  public void setValueDeclr(double valueDeclr) {
    this.valueDeclr = valueDeclr;
  }

  public int getResgnCheckedSts() {
    return resgnCheckedSts;
  }

  public void setResgnCheckedSts(int resgnCheckedSts) {
    this.resgnCheckedSts = resgnCheckedSts;
  }

  public Long getEct() {
    return ect;
  }

  public void setEct(Long ect) {
    this.ect = ect;
  }

  public String getPlcId() {
    return plcId;
  }

  public void setPlcId(String plcId) {
    this.plcId = plcId;
  }

  public String getLocality() {
    return locality;
  }

  public void setLocality(String locality) {
    this.locality = locality;
  }

  public String getRfIdSwipe() {
    return rfIdSwipe;
  }

  public void setRfIdSwipe(String rfIdSwipe) {
    this.rfIdSwipe = rfIdSwipe;
  }

  public String getRfId() {
    return rfId;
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

  public String getDiscntCoupon() {
    return discntCoupon;
  }

  public void setDiscntCoupon(String discntCoupon) {
    this.discntCoupon = discntCoupon;
  }

  public String getDiscntVrsn() {
    return discntVrsn;
  }

  public void setDiscntVrsn(String discntVrsn) {
    this.discntVrsn = discntVrsn;
  }

  public double getPriceInit() {
    return priceInit;
  }

  public void setPriceInit(double priceInit) {
    this.priceInit = priceInit;
  }

  public double getDiscount() {
    return discount;
  }

  public void setDiscount(double discount) {
    this.discount = discount;
  }

  public String getInvoiceToken() {
    return invoiceToken;
  }

  public void setInvoiceToken(String invoiceToken) {
    this.invoiceToken = invoiceToken;
  }

  public String getShipName() {
    return shipName;
  }

  public void setShipName(String shipName) {
    this.shipName = shipName;
  }

  public String getShipPhNo() {
    return shipPhNo;
  }

  public void setShipPhNo(String shipPhNo) {
    this.shipPhNo = shipPhNo;
  }

  public String getShipAdd() {
    return shipAdd;
  }

  public void setShipAdd(String shipAdd) {
    this.shipAdd = shipAdd;
  }

  public String getShipCity() {
    return shipCity;
  }

  public void setShipCity(String shipCity) {
    this.shipCity = shipCity;
  }

  public void setPriceVolSurcharge(int priceVolSurcharge) {
    this.priceVolSurcharge = priceVolSurcharge;
  }

  public int getPriceTimeSurcharge() {
    return priceTimeSurcharge;
  }

  public void setPriceTimeSurcharge(int priceTimeSurcharge) {
    this.priceTimeSurcharge = priceTimeSurcharge;
  }

  public String getRecvPin() {
    return recvPin;
  }

  public void setRecvPin(String recvPin) {
    this.recvPin = recvPin;
  }

  public String getShipPin() {
    return shipPin;
  }

  public void setShipPin(String shipPin) {
    this.shipPin = shipPin;
  }

  public String getRecvCity() {
    return recvCity;
  }

  public void setRecvCity(String recvCity) {
    this.recvCity = recvCity;
  }

  public String getOrderPlacedId() {
    return orderPlacedId;
  }

  public void setOrderPlacedId(String orderPlacedId) {
    this.orderPlacedId = orderPlacedId;
  }

  public String getShipId() {
    return shipId;
  }

  public void setShipId(String shipId) {
    this.shipId = shipId;
  }

  public String getRecvId() {
    return recvId;
  }

  public void setRecvId(String recvId) {
    this.recvId = recvId;
  }

  public String getAddressLine1() {
    return addressLine1;
  }

  public void setAddressLine1(String addressLine1) {
    this.addressLine1 = addressLine1;
  }

  public String getPin() {
    return pin;
  }

  public void setPin(String pin) {
    this.pin = pin;
  }

  public String getRecvAdd() {
    return recvAdd;
  }

  public void setRecvAdd(String recvAdd) {
    this.recvAdd = recvAdd;
  }

  public int getOd_seq() {
    return od_seq;
  }

  public void setOd_seq(int od_seq) {
    this.od_seq = od_seq;
  }

  public String getLocId() {
    return locId;
  }

  public void setLocId(String locId) {
    this.locId = locId;
  }

  public int isCustDisplay() {
    return isCustDisplay;
  }

  public void setIsCustDisplay(int isCustDisplay) {
    this.isCustDisplay = isCustDisplay;
  }

  public String getCustId() {
    return custId;
  }

  public void setCustId(String custId) {
    this.custId = custId;
  }

  public String getRecvPhNo() {
    return recvPhNo;
  }

  public void setRecvPhNo(String recvPhNo) {
    this.recvPhNo = recvPhNo;
  }

  public String getRecvName() {
    return recvName;
  }

  public void setRecvName(String recvName) {
    this.recvName = recvName;
  }

  public String getOrderFstName() {
    return orderFstName;
  }

  public void setOrderFstName(String orderFstName) {
    this.orderFstName = orderFstName;
  }

  public String getOrderLastName() {
    return orderLastName;
  }

  public String getOrderMobileNo() {
    return orderMobileNo;
  }

  public void setOrderMobileNo(String orderMobileNo) {
    this.orderMobileNo = orderMobileNo;
  }

  public String getPriceActual() {
    return priceActual;
  }

  public void setPriceActual(String priceActual) {
    this.priceActual = priceActual;
  }

  public String getPriceEstemtd() {
    return priceEstemtd;
  }

  public void setPriceEstemtd(String priceEstemtd) {
    this.priceEstemtd = priceEstemtd;
  }

  public int getCat() {
    return cat;
  }

  public void setCat(int cat) {
    this.cat = cat;
  }

  /**
   * Returns the whole-number total of the numeric entries in actWeight, or in weight when
   * actWeight is null or too short to hold an element. It works on the JSON text each time it is
   * called and caches nothing.
   */
  public String getAllWeight() {
    double sum = 0;
    try {
      JSONArray ja;
      // Two characters or fewer, such as "[]", cannot hold an element, so such actWeight text
      // falls through to weight.
      if (actWeight != null && actWeight.length() > 2) {
        ja = new JSONArray(actWeight);
      } else {
        // weight is parsed without its own length check. Malformed or missing text here throws,
        // which the catch below absorbs.
        ja = new JSONArray(weight);
      }
      int len = ja.length();
      for (int i = 0; i < len; i++) {
        // Android's JSONArray.getString coerces numeric elements to strings, so both ["2.5"] and
        // [2.5] parse. Each element must be a decimal string, or parseDouble throws.
        sum += Double.parseDouble(ja.getString(i));
      }
    } catch (Exception e) {
      Logger.getInstance().error(TAG, e);
    }
    // The cast truncates toward zero before formatting. For example, ["2.5","3.7"] sums to 6.2 and
    // returns "6", and a total of -1.8 returns "-1".
    return String.valueOf((int) sum);
  }

  public void setPriceRecv(String priceRecv) {
    this.priceRecv = priceRecv;
  }

  public String getConsgImage() {
    return consgImage;
  }

  public void setConsgImage(String consgImage) {
    this.consgImage = consgImage;
  }

  public long geteta() {
    return eta;
  }

  public void seteta(long eta) {
    this.eta = eta;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public Float getValue() {
    return value;
  }

  public void setValue(Float value) {
    this.value = value;
  }

  /**
   * Writes actWeight, not weight, despite the parameter name. getAllWeight prefers this value once
   * it is longer than two characters.
   */
  public void setActWeight(String weight) {
    this.actWeight = weight;
  }

  public String getActs() {
    return acts;
  }

  public void setActs(String acts) {
    this.acts = acts;
  }

  public String getRefNo() {
    return refNo;
  }

  public void setRefNo(String refNo) {
    this.refNo = refNo;
  }

  public String getWeight() {
    return weight;
  }

  public void setWeight(String weight) {
    this.weight = weight;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPhNo() {
    return phNo;
  }

  public void setPhNo(String phNo) {
    this.phNo = phNo;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public String getOrderId() {
    return orderId;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public String getTaskId() {
    return taskId;
  }

  public void setTaskId(String taskId) {
    this.taskId = taskId;
  }

  public String getRecvState() {
    return recvState;
  }

  public void setRecvState(String recvState) {
    this.recvState = recvState;
  }

  public String getShipState() {
    return shipState;
  }

  public void setShipState(String shipState) {
    this.shipState = shipState;
  }

  /**
   * 0 means the Parcel carries no file descriptors or other special objects that need marshalling
   * flags.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.taskId);
    dest.writeString(this.orderId);
    dest.writeString(this.refNo);
    dest.writeString(this.weight);
    dest.writeInt(this.itemsActual);
    dest.writeInt(this.itemsLarge);
    dest.writeInt(this.itemSmall);
    dest.writeInt(this.itemsDeclare);
    dest.writeString(this.name);
    dest.writeString(this.phNo);
    dest.writeString(this.altPhNo);
    dest.writeString(this.city);
    // Unboxes value, so a null value throws here before the remaining fields are written.
    dest.writeFloat(this.value);
    dest.writeInt(this.status);
    dest.writeInt(this.type);
    dest.writeString(this.acts);
    dest.writeString(this.actWeight);
    dest.writeLong(this.eta);
    dest.writeString(this.consgImage);
    dest.writeString(this.orderFstName);
    dest.writeString(this.orderLastName);
    dest.writeString(this.orderMobileNo);
    dest.writeString(this.orderAddress);
    dest.writeString(this.priceEstemtd);
    dest.writeString(this.priceActual);
    dest.writeString(this.recvName);
    dest.writeString(this.recvPhNo);
    dest.writeString(this.sig);
    dest.writeString(this.custId);
    dest.writeInt(this.isCustDisplay);
    // First of two slots that carry locId. The constructor reads both, so both must stay or both
    // must go together.
    dest.writeString(this.locId);
    dest.writeInt(this.od_seq);
    dest.writeLong(this.ow_seq);
    dest.writeString(this.recvAdd);
    dest.writeString(this.addressLine1);
    dest.writeString(this.pin);
    dest.writeString(this.recvCity);
    dest.writeString(this.shipId);
    dest.writeString(this.recvId);
    dest.writeString(this.orderPlacedId);
    dest.writeInt(this.cat);
    dest.writeString(this.shipPin);
    dest.writeString(this.recvPin);
    dest.writeInt(this.priceVolSurcharge);
    dest.writeInt(this.priceTimeSurcharge);
    dest.writeString(this.shipName);
    dest.writeString(this.shipPhNo);
    dest.writeString(this.shipAdd);
    dest.writeString(this.shipCity);
    dest.writeString(this.invoiceToken);
    dest.writeDouble(this.priceInit);
    dest.writeDouble(this.discount);
    dest.writeString(this.discntVrsn);
    dest.writeString(this.discntCoupon);
    dest.writeDouble(this.distance);
    dest.writeString(this.rfId);
    dest.writeString(this.rfIdSwipe);
    dest.writeDouble(this.valueDeclr);
    dest.writeDouble(this.lat);
    dest.writeDouble(this.longitude);
    dest.writeLong(pickupEndTime);
    // Unboxes ect and throws if it is null. The reader autoboxes the long back into the field.
    dest.writeLong(ect);
    // Second locId slot. On reading it overwrites the first with the same string.
    dest.writeString(locId);
    dest.writeString(locality);
    dest.writeInt(resgnCheckedSts);
    dest.writeInt(shipperPay);
    dest.writeString(inst);
    // Unboxes est in the same way as ect above.
    dest.writeLong(est);
    dest.writeString(ownrId);
    dest.writeInt(ownrType);
    dest.writeInt(tsTyp);
    dest.writeString(lmrk);
    dest.writeLong(pStart);
    dest.writeLong(pEnd);
    dest.writeString(taskPlanTime);
    dest.writeInt(sType);
    dest.writeInt(oSts);
    // Parcel has no boolean write method here, so each flag goes out as 1 or 0 and is read back
    // with a comparison against 0.
    dest.writeInt(pec ? 1 : 0);
    dest.writeString(vol);
    dest.writeString(sec);
    dest.writeString(desc);
    dest.writeString(prId);
    dest.writeDouble(tax);
    dest.writeDouble(taxCGST);
    dest.writeDouble(taxSGST);
    dest.writeDouble(taxIGST);
    dest.writeDouble(priceFinal);
    dest.writeDouble(labourCharge);
    dest.writeDouble(volWeight);
    dest.writeDouble(sur);
    dest.writeInt(prFix ? 1 : 0);
    dest.writeInt(isPriceEnable ? 1 : 0);
    // writeParcelable records the class name before the object's data, and it writes a null marker
    // when the object is null. A null categoryView or unit therefore survives the round trip as
    // null.
    dest.writeParcelable(categoryView, flags);
    dest.writeParcelable(weightUnit, flags);
    dest.writeParcelable(currencyUnit, flags);
    dest.writeInt(isTwelveHourUnit ? 1 : 0);
    dest.writeInt(intrectionType);
    dest.writeInt(isPkgLrgVisible ? 1 : 0);
    dest.writeInt(isWeightConstrantEnable ? 1 : 0);
    dest.writeInt(isP2PEnable ? 1 : 0);
    dest.writeDouble(priceFtr);
    dest.writeInt(priceBillType);
    dest.writeString(this.geoSource);
    dest.writeInt(isTaskActionable ? 1 : 0);
    dest.writeString(this.nearByDeliveryName);
    dest.writeString(this.nearByDeliveryPhno);
    dest.writeInt(isPriceOnline ? 1 : 0);
    dest.writeInt(taskUserType);
    dest.writeString(taskLbl);
    dest.writeString(orderDocument);
    dest.writeString(documentIDs);
    // Same null-safe nested write as the unit objects. The reader must supply PriceParams' class
    // loader.
    dest.writeParcelable(priceParams, flags);
    dest.writeInt(orderStatus);

    dest.writeString(barcodeNumber);
    dest.writeString(barcodeNoScan);
    dest.writeString(orderDesc);
    dest.writeString(categoryTags);
    dest.writeLong(taskCompTime);
    dest.writeString(recvState);
    dest.writeString(shipState);
    // Last entry in the layout. Fields added later must go on both sides, either after this entry
    // or before it in matching spots.
    dest.writeParcelable(invoicePriceDetails, flags);
  }

  /**
   * Returns a negative, zero or positive value. ownrId must be non-null on both tasks, because
   * String.compareTo dereferences both sides.
   */
  @Override
  public int compareTo(@NonNull Task another) {
    // Lexicographic by ownrId first. For example, "A1" against "B1" returns a negative value, so
    // this task sorts first.
    int compareTo = this.getOwnrId().compareTo(another.getOwnrId());
    if (compareTo == 0) {
      // Ties on ownrId fall back to the difference of type codes. For example, types 3 and 1 give
      // 2, so this task sorts after the other.
      compareTo = this.getType() - another.getType();
    }
    return compareTo;
  }

  /**
   * Rebuilds a task in the exact sequence used by writeToParcel. Fields without a slot, such as
   * documentMap, keep their initializer values. priceRecv has none and stays null.
   */
  private Task(Parcel in) {
    this.taskId = in.readString();
    this.orderId = in.readString();
    this.refNo = in.readString();
    this.weight = in.readString();
    this.itemsActual = in.readInt();
    this.itemsLarge = in.readInt();
    this.itemSmall = in.readInt();
    this.itemsDeclare = in.readInt();
    this.name = in.readString();
    this.phNo = in.readString();
    this.altPhNo = in.readString();
    this.city = in.readString();
    // readFloat returns a primitive that is autoboxed, so value is non-null after a round trip
    // even where it was unset before.
    this.value = in.readFloat();
    this.status = in.readInt();
    this.type = in.readInt();
    this.acts = in.readString();
    this.actWeight = in.readString();
    this.eta = in.readLong();
    this.consgImage = in.readString();
    this.orderFstName = in.readString();
    this.orderLastName = in.readString();
    this.orderMobileNo = in.readString();
    this.orderAddress = in.readString();
    this.priceEstemtd = in.readString();
    this.priceActual = in.readString();
    this.recvName = in.readString();
    this.recvPhNo = in.readString();
    this.sig = in.readString();
    this.custId = in.readString();
    this.isCustDisplay = in.readInt();
    // Reads the first locId slot. The value is replaced again further down by the duplicate slot.
    this.locId = in.readString();
    this.od_seq = in.readInt();
    this.ow_seq = in.readLong();
    this.recvAdd = in.readString();
    this.addressLine1 = in.readString();
    this.pin = in.readString();
    this.recvCity = in.readString();
    this.shipId = in.readString();
    this.recvId = in.readString();
    this.orderPlacedId = in.readString();
    this.cat = in.readInt();
    this.shipPin = in.readString();
    this.recvPin = in.readString();
    this.priceVolSurcharge = in.readInt();
    this.priceTimeSurcharge = in.readInt();
    this.shipName = in.readString();
    this.shipPhNo = in.readString();
    this.shipAdd = in.readString();
    this.shipCity = in.readString();
    this.invoiceToken = in.readString();
    this.priceInit = in.readDouble();
    this.discount = in.readDouble();
    this.discntVrsn = in.readString();
    this.discntCoupon = in.readString();
    this.distance = in.readDouble();
    this.rfId = in.readString();
    this.rfIdSwipe = in.readString();
    this.valueDeclr = in.readDouble();
    this.lat = in.readDouble();
    this.longitude = in.readDouble();
    this.pickupEndTime = in.readLong();
    // Autoboxes the long written from ect, so ect is never null on a rebuilt task.
    this.ect = in.readLong();
    // Consumes the duplicate locId slot. Removing this read would shift every later field by one
    // entry.
    this.locId = in.readString();
    this.locality = in.readString();
    this.resgnCheckedSts = in.readInt();
    this.shipperPay = in.readInt();
    this.inst = in.readString();
    this.est = in.readLong();
    this.ownrId = in.readString();
    this.ownrType = in.readInt();
    this.tsTyp = in.readInt();
    this.lmrk = in.readString();
    this.pStart = in.readLong();
    this.pEnd = in.readLong();
    this.taskPlanTime = in.readString();
    this.sType = in.readInt();
    this.oSts = in.readInt();
    // Any non-zero int becomes true, matching the 1 or 0 written for each flag.
    this.pec = in.readInt() != 0;
    this.vol = in.readString();
    this.sec = in.readString();
    this.desc = in.readString();
    this.prId = in.readString();
    this.tax = in.readDouble();
    this.taxCGST = in.readDouble();
    this.taxSGST = in.readDouble();
    this.taxIGST = in.readDouble();
    this.priceFinal = in.readDouble();
    this.labourCharge = in.readDouble();
    this.volWeight = in.readDouble();
    this.sur = in.readDouble();
    this.prFix = in.readInt() != 0;
    this.isPriceEnable = in.readInt() != 0;
    // An explicit class loader lets readParcelable resolve the recorded class name to
    // CategoryView. It returns null where null was written.
    this.categoryView = in.readParcelable(CategoryView.class.getClassLoader());
    this.weightUnit = in.readParcelable(ConfigUnit.class.getClassLoader());
    this.currencyUnit = in.readParcelable(ConfigUnit.class.getClassLoader());
    this.isTwelveHourUnit = in.readInt() != 0;
    this.intrectionType = in.readInt();
    this.isPkgLrgVisible = in.readInt() != 0;
    this.isWeightConstrantEnable = in.readInt() != 0;
    this.isP2PEnable = in.readInt() != 0;
    this.priceFtr = in.readDouble();
    this.priceBillType = in.readInt();
    this.geoSource = in.readString();
    this.isTaskActionable = in.readInt() != 0;
    this.nearByDeliveryName = in.readString();
    this.nearByDeliveryPhno = in.readString();
    this.isPriceOnline = in.readInt() != 0;
    this.taskUserType = in.readInt();
    this.taskLbl = in.readString();
    this.orderDocument = in.readString();
    this.documentIDs = in.readString();
    this.priceParams = in.readParcelable(PriceParams.class.getClassLoader());
    this.orderStatus = in.readInt();

    this.barcodeNumber = in.readString();
    this.barcodeNoScan = in.readString();
    this.orderDesc = in.readString();
    this.categoryTags = in.readString();
    this.taskCompTime = in.readLong();
    this.recvState = in.readString();
    this.shipState = in.readString();
    // Final read. It must stay aligned with the final writeParcelable in writeToParcel.
    this.invoicePriceDetails = in.readParcelable(InvoicePriceDetails.class.getClassLoader());
  }

  /**
   * Flat snapshot of invoice amounts as public doubles, filled from PricingData or from a Parcel.
   * It holds no reference back to its source.
   */
  public static class InvoicePriceDetails implements Parcelable {
    /**
     * Keys looked up in the tax component map returned by
     * PricingData.getTaxComponent().getComponents().
     */
    private static final String TAX_CGST = "tax_cgst";
    private static final String TAX_SGST = "tax_sgst";
    private static final String TAX_IGST = "tax_igst";

    /**
     * Leaves every amount at its 0.0 initializer.
     */
    protected InvoicePriceDetails() {
    }

    /**
     * Reads the thirteen amounts in the same order writeToParcel below writes them. The two
     * methods must change together.
     */
    protected InvoicePriceDetails(Parcel in) {
      this.servicePrice = in.readDouble();
      this.discount = in.readDouble();
      this.netServicePrice = in.readDouble();
      this.pickupODAcharge = in.readDouble();
      this.deliveryODAcharge = in.readDouble();
      this.surcharge = in.readDouble();
      this.netPrice = in.readDouble();
      this.taxCGST = in.readDouble();
      this.taxSGST = in.readDouble();
      this.taxIGST = in.readDouble();
      this.totalPrice = in.readDouble();
      this.rounding = in.readDouble();
      this.roundedTotal = in.readDouble();
    }

    /**
     * Copies each amount from pricingData at construction time. pricingData must be non-null,
     * since the first line calls it without a check.
     */
    public InvoicePriceDetails(PricingData pricingData) {
      this.servicePrice = pricingData.getPrice();
      // The discount value passes through NumberUtil.getDouble before it is stored, instead of
      // being assigned directly like the neighbouring amounts.
      this.discount = NumberUtil.getDouble(pricingData.getDisc());
      this.netServicePrice = pricingData.getNetServicePrice();
      this.pickupODAcharge = pricingData.getPickupODACharges();
      this.deliveryODAcharge = pricingData.getDropODACharges();
      this.surcharge = pricingData.getSur();
      this.netPrice = pricingData.getTaxableAmount();
      // The conditional guards against a null tax component object. A null component map is caught
      // by the check below.
      Map<String, Double> taxComponents = pricingData.getTaxComponent() != null ?
          pricingData.getTaxComponent().getComponents() : null;
      // When no component map is present, the three tax fields keep their 0.0 initializers. A key
      // missing from the map makes Map.get return null, which is handed to NumberUtil.getDouble.
      if (taxComponents != null) {
        this.taxCGST = NumberUtil.getDouble(taxComponents.get(TAX_CGST));
        this.taxSGST = NumberUtil.getDouble(taxComponents.get(TAX_SGST));
        this.taxIGST = NumberUtil.getDouble(taxComponents.get(TAX_IGST));
      }
      // totalPrice comes from getFinPrice, and roundedTotal comes from getActPrice, with rounding
      // stored separately. Each is copied as returned, with no arithmetic here.
      this.totalPrice = pricingData.getFinPrice();
      this.rounding = pricingData.getRounding();
      this.roundedTotal = pricingData.getActPrice();
    }

    /**
     * These initializers run before any constructor body even though they are declared below the
     * constructors. So every amount a constructor does not assign stays 0.0.
     */
    public double servicePrice = 0.0;
    public double discount = 0.0;
    public double netServicePrice = 0.0;
    public double pickupODAcharge = 0.0;
    public double deliveryODAcharge = 0.0;
    public double surcharge = 0.0;
    public double netPrice = 0.0;
    public double taxCGST = 0.0;
    public double taxSGST = 0.0;
    public double taxIGST = 0.0;
    public double totalPrice = 0.0;
    public double rounding = 0.0;
    public double roundedTotal = 0.0;


    /**
     * Required CREATOR for rebuilding the nested invoice details, for example through
     * readParcelable in Task's Parcel constructor.
     */
    public static final Parcelable.Creator<InvoicePriceDetails> CREATOR = new Parcelable.Creator<InvoicePriceDetails>() {
      @Override
      public InvoicePriceDetails createFromParcel(Parcel source) {
        return new InvoicePriceDetails(source);
      }

      @Override
      public InvoicePriceDetails[] newArray(int size) {
        return new InvoicePriceDetails[size];
      }
    };

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * Writes the thirteen amounts in the order the Parcel constructor reads them. A change to one
     * list needs the same change in the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeDouble(this.servicePrice);
      dest.writeDouble(this.discount);
      dest.writeDouble(this.netServicePrice);
      dest.writeDouble(this.pickupODAcharge);
      dest.writeDouble(this.deliveryODAcharge);
      dest.writeDouble(this.surcharge);
      dest.writeDouble(this.netPrice);
      dest.writeDouble(this.taxCGST);
      dest.writeDouble(this.taxSGST);
      dest.writeDouble(this.taxIGST);
      dest.writeDouble(this.totalPrice);
      dest.writeDouble(this.rounding);
      dest.writeDouble(this.roundedTotal);
    }

  }
}
