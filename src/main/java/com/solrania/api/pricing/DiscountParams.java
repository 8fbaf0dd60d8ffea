package com.solrania.api.pricing;

/**
 * discountRate is a percentage of the price. discountLimit caps the absolute discount, weightLimit
 * caps the discountable weight, and distLimit is the minimum distance for version 1. laborDiscRate
 * defaults to 0, while the other fields default to null.
 */
public class DiscountParams {

  private Double discountRate;

  private Double laborDiscRate = 0d;

  private Double discountLimit;

  private Double weightLimit;

  private Double distLimit;

  private Integer discOrders;

  private Integer discFrequency;

  private Integer maxDiscounts;

  public Integer getMaxDiscounts() {
    return maxDiscounts;
  }

  public void setMaxDiscounts(Integer maxDiscounts) {
    this.maxDiscounts = maxDiscounts;
  }

  public Double getDiscountRate() {
    return discountRate;
  }

  public void setDiscountRate(Double discountRate) {
    this.discountRate = discountRate;
  }

  public Double getLaborDiscRate() {
    return laborDiscRate;
  }

  public void setLaborDiscRate(Double laborDiscRate) {
    this.laborDiscRate = laborDiscRate;
  }

  public Double getDiscountLimit() {
    return discountLimit;
  }

  public void setDiscountLimit(Double discountLimit) {
    this.discountLimit = discountLimit;
  }

  public Double getWeightLimit() {
    return weightLimit;
  }

  public void setWeightLimit(Double weightLimit) {
    this.weightLimit = weightLimit;
  }

  public Double getDistLimit() {
    return distLimit;
  }

  public void setDistLimit(Double distLimit) {
    this.distLimit = distLimit;
  }


  public Integer getDiscOrders() {
    return discOrders;
  }

  public void setDiscOrders(Integer discOrders) {
    this.discOrders = discOrders;
  }

  public Integer getDiscFrequency() {
    return discFrequency;
  }

  public void setDiscFrequency(Integer discFrequency) {
    this.discFrequency = discFrequency;
  }
}
