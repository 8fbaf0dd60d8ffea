package com.solrania.api.pricing;

public class ExtOrderParams extends OrderParams {
  /**
   * Discounts apply only when this flag is set.
   */
  private Boolean dapp = Boolean.FALSE;

  private String dCode;

  private Double dwt;

  public Boolean getDapp() {
    return dapp;
  }

  public void setDapp(Boolean dapp) {
    this.dapp = dapp;
  }

  public Double getDwt() {
    return dwt;
  }

  public void setDwt(Double dwt) {
    this.dwt = dwt;
  }

  /**
   * The code is upper-cased on every read, while the stored value is left unchanged.
   */
  public String getDCode() {
    return dCode == null ? null : dCode.toUpperCase();
  }

  public void setDCode(String dCode) {
    this.dCode = dCode;
  }

  @Override
  public Object clone() {
    return super.clone();
  }

}
