/*
 * Holds one consignment's shipment details (task and order ids, volume, weight, value, item
 * counts, cat and time) together with a price breakdown taken from a PricingData. The breakdown
 * lives in a private nested PriceComponents object: setPriceComponents builds a new one from
 * PricingData, and the price getters only read its fields. Until that setter runs, the default
 * empty PriceComponents makes every price getter return null instead of throwing. The
 * isPriceEnable flag is stored separately and no price getter consults it.
 */
package com.solrania.tusker.model.view;

import com.solrania.api.pricing.PricingData;

public class Consignment {
  private String taskId;
  private String oId;
  private String vol;
  /**
   * Boxed types leave weight, value, the item counts, cat and time null when never set, so code
   * that unboxes them must check first.
   */
  private Double weight;
  private Integer value;
  private Integer smallItems;
  private Integer largeItems;
  private Integer cat;
  private Integer time;

  /**
   * Starts as an empty breakdown so that the price getters return null, rather than failing,
   * before setPriceComponents is called.
   */
  private PriceComponents priceComponents = new PriceComponents();
  private boolean isPriceEnable;

  public Consignment() {
  }

  public String getTaskId() {
    return taskId;
  }

  public void setTaskId(String taskId) {
    this.taskId = taskId;
  }

  public String getoId() {
    return oId;
  }

  public void setoId(String oId) {
    this.oId = oId;
  }

  public String getVol() {
    return vol;
  }

  public void setVol(String vol) {
    this.vol = vol;
  }

  public Double getWeight() {
    return weight;
  }

  public void setWeight(Double weight) {
    this.weight = weight;
  }

  public Integer getValue() {
    return value;
  }

  public void setValue(Integer value) {
    this.value = value;
  }

  public Integer getSmallItems() {
    return smallItems;
  }

  public void setSmallItems(Integer smallItems) {
    this.smallItems = smallItems;
  }

  public Integer getCat() {
    return cat;
  }

  public void setCat(Integer cat) {
    this.cat = cat;
  }

  public Integer getLargeItems() {
    return largeItems;
  }

  public void setLargeItems(Integer largeItems) {
    this.largeItems = largeItems;
  }

  public Integer getTime() {
    return time;
  }

  public void setTime(Integer time) {
    this.time = time;
  }

  public boolean isPriceEnable() {
    return isPriceEnable;
  }

  public void setPriceEnable(boolean priceEnable) {
    isPriceEnable = priceEnable;
  }

  /**
   * Replaces the whole breakdown with a new one, so no value from an earlier PricingData survives.
   * pricingData must not be null, because the nested constructor calls its getters directly.
   */
  public void setPriceComponents(PricingData pricingData) {
    this.priceComponents = new PriceComponents(pricingData);
  }

  /**
   * Each getter from here down reads one field of the current breakdown. It returns null both when
   * no PricingData was applied and when that value was absent from it.
   */
  public Double getInitialPrice() {
    return priceComponents.priceInitial;
  }

  public Double getActualPrice() {
    return priceComponents.priceActual;
  }

  public Double getFinalPrice() {
    return priceComponents.priceFinal;
  }

  public Double getLabourCharge() {
    return priceComponents.labourCharges;
  }

  public Double getSurcharge() {
    return priceComponents.surcharge;
  }

  public Double getMRSourcePrice() {
    return priceComponents.mrSourcePrice;
  }

  public Double getDoorPickupCharge() {
    return priceComponents.doorPickupCharge;
  }

  public Double getSourceODACharge() {
    return priceComponents.mrSourceODACharge;
  }

  public Double getLHPrice() {
    return priceComponents.lhPrice;
  }

  public Double getMRDestPrice() {
    return priceComponents.mrDestPrice;
  }

  public Double getDoorDDeliveryCharge() {
    return priceComponents.doorDeliveryCharge;
  }

  public Double getDestODACharge() {
    return priceComponents.mrDestODACharge;
  }

  public Double getMinPrice() {
    return priceComponents.minPrice;
  }

  public Double getPricingFactor() {
    return priceComponents.pricingFactor;
  }

  public Double getTax() {
    return priceComponents.tax;
  }

  public String getPriceVersion() {
    return priceComponents.priceVersion;
  }

  public String getDiscountCode() {
    return priceComponents.discountCode;
  }

  public Double getDiscount() {
    return priceComponents.discount;
  }

  public String getDiscountVersion() {
    return priceComponents.discountVersion;
  }

  public Double getDistance() {
    return priceComponents.distance;
  }

  public String getPricingModel() {
    return priceComponents.pricingModel;
  }

  private class PriceComponents {
    private Double priceInitial;
    private Double priceActual;
    private Double priceFinal;
    private Double labourCharges;
    private Double surcharge;
    private Double mrSourcePrice;
    private Double doorPickupCharge;
    private Double mrSourceODACharge;
    private Double lhPrice;
    private Double mrDestPrice;
    private Double doorDeliveryCharge;
    private Double mrDestODACharge;
    private Double minPrice;
    private Double pricingFactor;
    private String priceVersion;
    private Double tax;
    private Double discount;
    private String discountCode;
    private String discountVersion;
    private Double distance;
    private String pricingModel;

    private PriceComponents() {
    }

    /**
     * Reads each value once, when the breakdown is built; a later change to the pricing only shows
     * up after setPriceComponents is called again.
     */
    private PriceComponents(PricingData pricingData) {
      this.priceInitial = pricingData.getPrice();
      this.priceActual = pricingData.getActPrice();
      this.priceFinal = pricingData.getFinPrice();
      this.labourCharges = pricingData.getLabor();
      this.surcharge = pricingData.getSur();
      // The source base price, door pickup charge and effective ODA charge all come from the
      // source component. When that component is null, all three stay null instead of throwing.
      this.mrSourcePrice =
          pricingData.getMrSourceComponent() != null ? pricingData.getMrSourceComponent().getBase() : null;
      this.doorPickupCharge =
          pricingData.getMrSourceComponent() != null ? pricingData.getMrSourceComponent().getDoorService() : null;
      this.mrSourceODACharge =
          pricingData.getMrSourceComponent() != null ? pricingData.getMrSourceComponent().getEffectiveOda() : null;
      // Only the total of the LH component is kept, and a null component gives a null lhPrice.
      this.lhPrice =
          pricingData.getLhComponent() != null ? pricingData.getLhComponent().getTotal() : null;

      // Mirrors the source block for the destination component: base, door service and effective
      // ODA, each null when the component is absent.
      this.mrDestPrice =
          pricingData.getMrDestComponent() != null ? pricingData.getMrDestComponent().getBase() : null;
      this.doorDeliveryCharge =
          pricingData.getMrDestComponent() != null ? pricingData.getMrDestComponent().getDoorService() : null;
      this.mrDestODACharge =
          pricingData.getMrDestComponent() != null ? pricingData.getMrDestComponent().getEffectiveOda() : null;
      this.minPrice = pricingData.getMinPrice();
      this.pricingFactor = pricingData.getPricingFactor();
      this.priceVersion = pricingData.getPrVer();
      this.tax = pricingData.getTax();
      this.discount = pricingData.getDisc();
      this.discountCode = pricingData.getDiscCode();
      this.discountVersion = pricingData.getDiscVer();
      this.distance = pricingData.getDist();
      // Stores the model's string form, so getPricingModel returns text rather than the model
      // value.
      this.pricingModel = pricingData.getModel().toString();
    }
  }
}
