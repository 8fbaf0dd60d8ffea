/*
 * A mutable record for a header that summarises a group of tasks: location, pickup and drop
 * counts, package totals, amount, times, coordinates and unit settings. Android components pass it
 * through a Parcel, and instances can be sorted with compareTo. The Parcel constructor and
 * writeToParcel read and write the same fields in the same order. Booleans travel as ints, and the
 * two ConfigUnit values travel as nested Parcelables. Sorting puts headers with taskStatus 0
 * first, ordered by est, and all others after them, ordered by taskCompTime.
 */
package com.solrania.tusker.model.view;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.solrania.tusker.util.Logger;

public class TaskHeader implements Parcelable,Comparable<TaskHeader> {

    private String location;
    private int totPickup;
    private int totDrop;
    private String locId;
    /**
     * A boolean in memory, written to the parcel as 1 or 0.
     */
    private boolean isVisiable;
    private String headerId;
    private String locName;
    private String locAdd;
    private int totPkg;
    private long totWeight;
    private String name;
    private String address;
    private String tkTime;
    private String tkDistance;
    private double amount;
    private long time;
    private long est;
    private long ect;
    private String orderNos;
    private int type;
    private String stayId;
    private double longitude;
    private double latitude;
    private boolean isPriceEnable;
    /**
     * Both ConfigUnit fields are flattened with writeParcelable, so ConfigUnit must itself be
     * Parcelable and be readable through its own class loader.
     */
    private ConfigUnit configWeight;
    private ConfigUnit configCurrency;
    private int seqNo;
    private String userType;
    private int totUnActionableTask;
    private boolean isDepotTasks;
    private String taskLbl;
    /**
     * Zero here selects the first group and the est ordering in compareTo; any other value places
     * the header in the taskCompTime group.
     */
    private int taskStatus;
    private long taskCompTime;

    public long getTaskCompTime() {
        return taskCompTime;
    }

    public void setTaskCompTime(long taskCompTime) {
        this.taskCompTime = taskCompTime;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;

    }

    public String getTaskLbl() {
        return taskLbl;
    }

    public void setTaskLbl(String taskLbl) {
        this.taskLbl = taskLbl;
    }

    public boolean isDepotTasks() {
        return isDepotTasks;
    }

    public void setDepotTasks(boolean depotTasks) {
        isDepotTasks = depotTasks;
    }

    public int getTotUnActionableTask() {
        return totUnActionableTask;
    }

    public void setTotUnActionableTask(int totUnActionableTask) {
        this.totUnActionableTask = totUnActionableTask;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public ConfigUnit getConfigWeight() {
        return configWeight;
    }

    public void setConfigWeight(ConfigUnit configWeight) {
        this.configWeight = configWeight;
    }

    public ConfigUnit getConfigCurrency() {
        return configCurrency;
    }

    public void setConfigCurrency(ConfigUnit configCurrency) {
        this.configCurrency = configCurrency;
    }

    public boolean isPriceEnable() {
        return isPriceEnable;
    }

    public void setPriceEnable(boolean priceEnable) {
        this.isPriceEnable = priceEnable;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStayId() {
        return stayId;
    }

    public void setStayId(String stayId) {
        this.stayId = stayId;
    }

    public TaskHeader() {
    }

    public long getEst() {
        return est;
    }

    public void setEst(long est) {
        this.est = est;
    }

    public long getEct() {
        return ect;
    }

    public void setEct(long ect) {
        this.ect = ect;
    }

    /**
     * Mirrors writeToParcel field for field. A mismatch in order or type makes every later field
     * decode wrongly.
     */
    private TaskHeader(Parcel in) {
        location = in.readString();
        totPickup = in.readInt();
        totDrop = in.readInt();
        locId = in.readString();
        // Any nonzero int reads back as true, although writeToParcel only ever writes 1 or 0.
        isVisiable = in.readInt() != 0;
        headerId = in.readString();
        locName = in.readString();
        locAdd = in.readString();
        totPkg = in.readInt();
        totWeight = in.readLong();
        amount = in.readDouble();
        time = in.readLong();
        name = in.readString();
        address = in.readString();
        tkTime = in.readString();
        tkDistance = in.readString();
        est = in.readLong();
        ect = in.readLong();
        orderNos = in.readString();
        type = in.readInt();
        stayId = in.readString();
        latitude=in.readDouble();
        longitude=in.readDouble();
        isPriceEnable=in.readInt() != 0;
        // Passing ConfigUnit's class loader lets Parcel find that class's CREATOR; a null written
        // by writeParcelable comes back as null.
        configWeight=in.readParcelable(ConfigUnit.class.getClassLoader());
        configCurrency=in.readParcelable(ConfigUnit.class.getClassLoader());
        seqNo=in.readInt();
        userType=in.readString();
        totUnActionableTask=in.readInt();
        isDepotTasks=in.readInt() != 0;
        taskLbl=in.readString();
        taskStatus=in.readInt();
        // Last read, matching the last value writeToParcel writes.
        taskCompTime=in.readLong();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTkDistance() {
        return tkDistance;
    }

    public void setTkDistance(String tkDistance) {
        this.tkDistance = tkDistance;
    }

    public String getTkTime() {
        return tkTime;
    }

    public void setTkTime(String tkTime) {
        this.tkTime = tkTime;
    }

    public String getLocName() {
        return locName;
    }

    public void setLocName(String locName) {
        this.locName = locName;
    }

    public int getTotPkg() {
        return totPkg;
    }

    public void setTotPkg(int totPkg) {
        this.totPkg = totPkg;
    }

    public long getTotWeight() {
        return totWeight;
    }

    public void setTotWeight(long totWeight) {
        this.totWeight = totWeight;
    }

    public String getLocAdd() {
        return locAdd;
    }

    public void setLocAdd(String locAdd) {
        this.locAdd = locAdd;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getHeaderId() {
        return headerId;
    }

    public void setHeaderId(String headerId) {
        this.headerId = headerId;
    }

    public String getLocId() {
        return locId;
    }

    public void setLocId(String locId) {
        this.locId = locId;
    }

    public boolean isVisiable() {
        return isVisiable;
    }

    public void setIsVisiable(boolean isVisiable) {
        this.isVisiable = isVisiable;
    }


    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getTotPickup() {
        return totPickup;
    }

    public void setTotPickup(int totPickup) {
        this.totPickup = totPickup;
    }

    public int getTotDrop() {
        return totDrop;
    }

    public void setTotDrop(int totDrop) {
        this.totDrop = totDrop;
    }

    public String getOrderNos() {
        return orderNos;
    }

    public void setOrderNos(String orderNos) {
        this.orderNos = orderNos;
    }

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are carried in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly, because values are recovered
        // by position.
        dest.writeString(location);
        dest.writeInt(totPickup);
        dest.writeInt(totDrop);
        dest.writeString(locId);
        // Booleans are stored as the ints 1 and 0 and decoded with a nonzero test on read.
        dest.writeInt(isVisiable ? 1 : 0);
        dest.writeString(headerId);
        dest.writeString(locName);
        dest.writeString(locAdd);
        dest.writeInt(totPkg);
        dest.writeLong(totWeight);
        dest.writeDouble(amount);
        dest.writeLong(time);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(tkTime);
        dest.writeString(tkDistance);
        dest.writeLong(est);
        dest.writeLong(ect);
        dest.writeString(orderNos);
        dest.writeInt(type);
        dest.writeString(stayId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(isPriceEnable ? 1 : 0);
        // The flags from the caller are passed on so each nested ConfigUnit is written under the
        // same flags.
        dest.writeParcelable(configWeight,flags);
        dest.writeParcelable(configCurrency,flags);
        dest.writeInt(seqNo);
        dest.writeString(userType);
        dest.writeInt(totUnActionableTask);
        dest.writeInt(isDepotTasks ? 1 : 0);
        dest.writeString(taskLbl);
        dest.writeInt(taskStatus);
        dest.writeLong(taskCompTime);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild headers; createFromParcel
     * delegates the ordered reads to the private constructor.
     */
    public static final Creator<TaskHeader> CREATOR = new Creator<TaskHeader>() {
        @Override
        public TaskHeader createFromParcel(Parcel in) {
            return new TaskHeader(in);
        }

        @Override
        public TaskHeader[] newArray(int size) {
            return new TaskHeader[size];
        }
    };

    /**
     * Headers with taskStatus 0 come before all others. Two headers with status 0 order by est
     * ascending. Two with any other status order by taskCompTime descending, so later completions
     * come first.
     */
    @Override
    public int compareTo(@NonNull TaskHeader task) {
        // Stays 0 and is returned only when the block below throws, so a failed comparison ranks
        // the two headers as equal.
        int val=0;
        try {
            // True only when exactly one of the two has status 0; that one sorts first, so this
            // returns -1 when this side has status 0 and 1 otherwise.
            if ((this.getTaskStatus() == 0) != (task.getTaskStatus() == 0)) {
                return this.getTaskStatus() == 0 ? -1 : 1;
            }
            // At this point both statuses are 0 or both are nonzero, so checking the other header
            // alone picks the right branch.
            if (task.getTaskStatus() == 0) {
                // Long.compare avoids the overflow a subtraction of two longs could cause. For
                // example, est 100 against est 50 returns 1, placing this header after the other.
                return Long.compare(this.getEst(), task.getEst());
            } else {
                // The arguments are swapped to get descending order. With this header at 200 and
                // the other at 500, compare(500, 200) returns 1, so this header sorts after the
                // other.
                return Long.compare(task.getTaskCompTime(), this.getTaskCompTime());
            }
        }catch (Exception e){
            // A thrown exception, such as from a null argument, is logged under the fixed tag
            // "TaskHeader", and the method returns 0.
            Logger.getInstance().error("TaskHeader",e);
        }
        return val;
    }
}
