/*
 * Provisional transaction entry between a sender and a receiver, carried between Android
 * components as a Parcelable. Setters or the public provId field fill an instance; writeToParcel
 * flattens all eighteen fields and CREATOR rebuilds a copy through the private Parcel constructor.
 * Both walk the fields in declaration order, so that order is the wire format between them.
 */
package com.solrania.tusker.model.view;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountProvisional implements Parcelable {

    private String senderId;
    private int senderType;
    private String recvId;
    private int rcvType;
    private int provType;
    private double amount;
    private double runnBal;
    private String currency;
    private long txDate;
    private String fstName;
    private String lastName;
    private String accountId;
    /**
     * Public unlike the other fields, so it can be set directly as well as through setProvId; both
     * paths write the same field that is parcelled.
     */
    public String provId;
    private double paidAmount;
    private int accountType;
    private int accountSubType;
    private int transType;
    private int myAccount;

    /**
     * Leaves strings null and numbers zero until setters run; a parcelled null string reads back
     * as null.
     */
    public AccountProvisional() {
    }

    public String getProvId() {
        return provId;
    }

    public void setProvId(String provId) {
        this.provId = provId;
    }

    /**
     * myAccount is an int, not a boolean, so any code it holds passes through unchanged.
     */
    public int getMyAccount() {
        return myAccount;
    }

    public void setMyAccount(int myAccount) {
        this.myAccount = myAccount;
    }

    public int getTransType() {
        return transType;
    }

    public void setTransType(int transType) {
        this.transType = transType;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getAccountSubType() {
        return accountSubType;
    }

    public void setAccountSubType(int accountSubType) {
        this.accountSubType = accountSubType;
    }

    /**
     * paidAmount is stored separately from amount; nothing here derives one from the other.
     */
    public double getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(double paidAmount) {
        this.paidAmount = paidAmount;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public double getRunnBal() {
        return runnBal;
    }

    public void setRunnBal(double runnBal) {
        this.runnBal = runnBal;
    }

    public String getFstName() {
        return fstName;
    }

    public void setFstName(String fstName) {
        this.fstName = fstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public int getSenderType() {
        return senderType;
    }

    public void setSenderType(int senderType) {
        this.senderType = senderType;
    }

    public String getRecvId() {
        return recvId;
    }

    public void setRecvId(String recvId) {
        this.recvId = recvId;
    }

    public int getRcvType() {
        return rcvType;
    }

    public void setRcvType(int rcvType) {
        this.rcvType = rcvType;
    }

    public int getProvType() {
        return provType;
    }

    public void setProvType(int provType) {
        this.provType = provType;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public long getTxDate() {
        return txDate;
    }

    public void setTxDate(long txDate) {
        this.txDate = txDate;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are among the parcelled fields.
        return 0;
    }

    /**
     * Reads in the same order and with the same types as writeToParcel; reading txDate as an int
     * or moving one line would misalign every later field.
     */
    private AccountProvisional(Parcel in) {
        senderId = in.readString();
        senderType = in.readInt();
        recvId = in.readString();
        rcvType = in.readInt();
        provType = in.readInt();
        amount = in.readDouble();
        runnBal = in.readDouble();
        currency = in.readString();
        txDate = in.readLong();
        fstName = in.readString();
        lastName = in.readString();
        accountId = in.readString();
        provId = in.readString();
        paidAmount = in.readDouble();
        accountType = in.readInt();
        accountSubType = in.readInt();
        transType = in.readInt();
        myAccount = in.readInt();
    }

    /**
     * Writes each field with its own type width: doubles for money, a long for txDate, ints for
     * codes. Adding a field means adding a write here and a matching read at the same position in
     * the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(senderId);
        dest.writeInt(senderType);
        dest.writeString(recvId);
        dest.writeInt(rcvType);
        dest.writeInt(provType);
        dest.writeDouble(amount);
        dest.writeDouble(runnBal);
        dest.writeString(currency);
        dest.writeLong(txDate);
        dest.writeString(fstName);
        dest.writeString(lastName);
        dest.writeString(accountId);
        dest.writeString(provId);
        dest.writeDouble(paidAmount);
        dest.writeInt(accountType);
        dest.writeInt(accountSubType);
        dest.writeInt(transType);
        dest.writeInt(myAccount);
    }

    /**
     * Android finds this field by name when unparcelling; newArray lets it build typed arrays for
     * lists of entries.
     */
    public static final Parcelable.Creator<AccountProvisional> CREATOR
            = new Parcelable.Creator<AccountProvisional>() {
        public AccountProvisional createFromParcel(Parcel in) {
            return new AccountProvisional(in);
        }

        public AccountProvisional[] newArray(int size) {
            return new AccountProvisional[size];
        }
    };
}
