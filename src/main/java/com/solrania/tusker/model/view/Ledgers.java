/*
 * Holds one ledger entry (amounts, running balance, customer and order number, status and several
 * flags) that can be passed between Android components as a Parcelable and sorted by time.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order,
 * because a Parcel is read back in sequence with no field names. CREATOR is how Android reaches
 * that constructor. compareTo puts the newest dateTime first.
 */
package com.solrania.tusker.model.view;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class Ledgers implements Parcelable, Comparable<Ledgers> {
  private String id;
  private long dateTime;
  private double runBalance;
  private double amount;
  private double totAmount;
  private double actAmount;
  private String custName;
  private String orderNo;
  private boolean isConfirmed;
  private boolean isSynched;
  private boolean isProv;
  private int status;
  private boolean isLocLedger;

  public double getActAmount() {
    return actAmount;
  }

  public void setActAmount(double actAmount) {
    this.actAmount = actAmount;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public long getDateTime() {
    return dateTime;
  }

  public void setDateTime(long dateTime) {
    this.dateTime = dateTime;
  }

  public String getCustName() {
    return custName;
  }

  public void setCustName(String custName) {
    this.custName = custName;
  }

  public double getAmount() {
    return amount;
  }

  public void setAmount(double amount) {
    this.amount = amount;
  }

  public double getRunBalance() {
    return runBalance;
  }

  public void setRunBalance(double runBalance) {
    this.runBalance = runBalance;
  }

  public boolean isConfirmed() {
    return isConfirmed;
  }

  public void setConfirmed(boolean confirmed) {
    isConfirmed = confirmed;
  }

  public String getOrderNo() {
    return orderNo;
  }

  public void setOrderNo(String orderNo) {
    this.orderNo = orderNo;
  }

  public boolean isSynched() {
    return isSynched;
  }

  public void setSynched(boolean synched) {
    isSynched = synched;
  }

  public double getTotAmount() {
    return totAmount;
  }

  public void setTotAmount(double totAmount) {
    this.totAmount = totAmount;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public boolean isProv() {
    return isProv;
  }

  public void setProv(boolean prov) {
    isProv = prov;
  }

  public boolean isLocLedger() {
    return isLocLedger;
  }

  public void setLocLedger(boolean locLedger) {
    isLocLedger = locLedger;
  }

  public Ledgers() {
  }

  /**
   * Reads in exactly the order writeToParcel writes: id, custName, dateTime, amount, runBalance,
   * orderNo, totAmount, the three flags, status, actAmount, isLocLedger. Adding or moving a field
   * on only one side shifts every later read.
   */
  private Ledgers(Parcel in) {
    this.id = in.readString();
    this.custName = in.readString();
    this.dateTime = in.readLong();
    this.amount = in.readDouble();
    this.runBalance = in.readDouble();
    this.orderNo = in.readString();
    this.totAmount = in.readDouble();
    // Booleans travel as ints, and any non-zero value reads back as true, which matches the 1 or 0
    // that is written.
    this.isConfirmed = in.readInt() != 0;
    this.isSynched = in.readInt() != 0;
    this.isProv = in.readInt() != 0;
    this.status = in.readInt();
    this.actAmount = in.readDouble();
    this.isLocLedger = in.readInt() != 0;
  }

  public static final Creator<Ledgers> CREATOR = new Creator<Ledgers>() {
    @Override
    public Ledgers createFromParcel(Parcel in) {
      return new Ledgers(in);
    }

    @Override
    public Ledgers[] newArray(int size) {
      return new Ledgers[size];
    }
  };

  /**
   * No file descriptors are written, so no content flags are set.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(id);
    parcel.writeString(custName);
    parcel.writeLong(dateTime);
    parcel.writeDouble(amount);
    parcel.writeDouble(runBalance);
    parcel.writeString(orderNo);
    parcel.writeDouble(totAmount);
    parcel.writeInt(isConfirmed ? 1 : 0);
    parcel.writeInt(isSynched ? 1 : 0);
    parcel.writeInt(isProv ? 1 : 0);
    parcel.writeInt(status);
    parcel.writeDouble(actAmount);
    parcel.writeInt(isLocLedger ? 1 : 0);
  }

  /**
   * The arguments are swapped so that later times sort first. With this entry at 200 and the other
   * at 100, Long.compare(100, 200) gives -1 and this entry comes first. Long.compare also avoids
   * the overflow that subtracting two longs could cause.
   */
  @Override
  public int compareTo(@NonNull Ledgers ledgers) {
    return Long.compare(ledgers.getDateTime(), getDateTime());
  }
}
