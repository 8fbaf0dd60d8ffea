/*
 * Account summary bean passed between Android components as a Parcelable. Setters fill it,
 * writeToParcel flattens the fields into a Parcel, and CREATOR rebuilds a copy through the private
 * Parcel constructor, which must read in exactly the write order.
 */
package com.solrania.tusker.model.view;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountHeader implements Parcelable {
    private String id;
    private String userId;
    private String name;
    private String title;
    private double bal;
    private double provBalance;
    private int accType;
    private int accSubType;
    private boolean approvalStatus;
    private boolean synchStatus;


    public AccountHeader() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public double getProvBalance() {
        return provBalance;
    }

    public void setProvBalance(double provBalance) {
        this.provBalance = provBalance;
    }

    public int getAccType() {
        return accType;
    }

    public void setAccType(int accType) {
        this.accType = accType;
    }

    public int getAccSubType() {
        return accSubType;
    }

    public void setAccSubType(int accSubType) {
        this.accSubType = accSubType;
    }

    public boolean isApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(boolean approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public boolean isSynchStatus() {
        return synchStatus;
    }

    public void setSynchStatus(boolean synchStatus) {
        this.synchStatus = synchStatus;
    }

    public double getBal() {
        return bal;
    }

    public void setBal(double bal) {
        this.bal = bal;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Reads must mirror writeToParcel exactly: synchStatus comes before approvalStatus here, which
     * differs from field declaration order, and swapping or adding a read without the matching
     * write shifts every later value.
     */
    private AccountHeader(Parcel in) {
        id = in.readString();
        userId = in.readString();
        name = in.readString();
        title = in.readString();
        bal = in.readDouble();
        // Booleans travel as ints; any nonzero value reads back as true.
        synchStatus = in.readInt() != 0;
        approvalStatus = in.readInt() != 0;
        provBalance = in.readDouble();
        accType = in.readInt();
        accSubType = in.readInt();

    }

    /**
     * Writes the ten fields in a fixed sequence that the Parcel constructor reads back; a new
     * field must be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeDouble(bal);
        dest.writeInt(synchStatus ? 1 : 0);
        dest.writeInt(approvalStatus ? 1 : 0);
        dest.writeDouble(provBalance);
        dest.writeInt(accType);
        dest.writeInt(accSubType);

    }

    /**
     * Android looks up this static CREATOR by name to unparcel the class, so it must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<AccountHeader> CREATOR
            = new Parcelable.Creator<AccountHeader>() {
        public AccountHeader createFromParcel(Parcel in) {
            return new AccountHeader(in);
        }

        public AccountHeader[] newArray(int size) {
            return new AccountHeader[size];
        }
    };
}
