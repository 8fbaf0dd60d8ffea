/*
 * Holds a place id, a locality name, a pin code and two distance strings (dist and s_dist), and
 * implements Parcelable so they can pass between Android components. The private Parcel
 * constructor reads the five strings in the same order that writeToParcel writes them.
 */
package com.solrania.tusker.model.view;

import android.os.Parcel;
import android.os.Parcelable;

public class Locality implements Parcelable {
  private String placeId;
  private String locality;
  private String pinCode;
  private String dist;
  private String s_dist;

  public Locality() {
  }

  /**
   * The order must stay placeId, locality, pinCode, dist, s_dist to match writeToParcel. Any of
   * the strings may be null, because writeString and readString carry nulls.
   */
  private Locality(Parcel in) {
    this.placeId = in.readString();
    this.locality = in.readString();
    this.pinCode = in.readString();
    this.dist = in.readString();
    this.s_dist = in.readString();
  }

  public String getDist() {
    return dist;
  }

  public void setDist(String dist) {
    this.dist = dist;
  }

  public String getS_dist() {
    return s_dist;
  }

  public void setS_dist(String s_dist) {
    this.s_dist = s_dist;
  }

  public String getPlaceId() {
    return placeId;
  }

  public void setPlaceId(String placeId) {
    this.placeId = placeId;
  }

  public String getLocality() {
    return locality;
  }

  public void setLocality(String locality) {
    this.locality = locality;
  }

  public String getPinCode() {
    return pinCode;
  }

  public void setPinCode(String pinCode) {
    this.pinCode = pinCode;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(placeId);
    parcel.writeString(locality);
    parcel.writeString(pinCode);
    parcel.writeString(dist);
    parcel.writeString(s_dist);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<Locality> CREATOR = new Creator<Locality>() {
    @Override
    public Locality createFromParcel(Parcel in) {
      return new Locality(in);
    }

    @Override
    public Locality[] newArray(int size) {
      return new Locality[size];
    }
  };
}
