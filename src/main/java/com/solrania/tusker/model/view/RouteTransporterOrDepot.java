/*
 * Holds one transporter or depot entry for a route (contact details, distance, time to reach,
 * spare weight, last online time) so it can be passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must read and write the same fields in the same order.
 * Each nullable boxed number goes in as a flag byte, 0 for null or 1 followed by the value.
 * CREATOR is the hook Android calls to rebuild instances, including arrays of them.
 */
package com.solrania.tusker.model.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Object to hold route transporter or depot
 *
 */
public class RouteTransporterOrDepot implements Parcelable {
    // Transporter or Depot Id
    private String id;
    //Transporter or Depot name
    private String name;
    //Phone number
    private String phoneNumber;
    //Estimated time to reach
    private Double timeToReach;
    //Available weight in case of transporter
    private Double availableWeight;
    //Distance of Transporter OR Depot
    private Double distance;
    //Last Online timestamp
    private Long lastOnlineTimeStamp;
    //Whether the entity is a Depot Or a transporter
    private boolean isDepot;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Double getTimeToReach() {
        return timeToReach;
    }

    public void setTimeToReach(Double timeToReach) {
        this.timeToReach = timeToReach;
    }

    public Double getAvailableWeight() {
        return availableWeight;
    }

    public void setAvailableWeight(Double availableWeight) {
        this.availableWeight = availableWeight;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Long getLastOnlineTimeStamp() {
        return lastOnlineTimeStamp;
    }

    public void setLastOnlineTimeStamp(Long lastOnlineTimeStamp) {
        this.lastOnlineTimeStamp = lastOnlineTimeStamp;
    }

    /**
     * Plain boolean, so it is false until setDepot is called.
     */
    public boolean isDepot() {
        return isDepot;
    }

    public void setDepot(boolean depot) {
        isDepot = depot;
    }

    /**
     * Leaves every field unset: the strings and boxed numbers stay null and isDepot stays false.
     */
    public RouteTransporterOrDepot() {

    }


    /**
     * No file descriptors are held, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The three strings are written directly because writeString carries null itself. The flags
     * argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.phoneNumber);
        // The flag byte is needed because writeDouble cannot take null. A null here becomes a
        // single 0 byte, while 12.5 becomes byte 1 and then 12.5.
        if (timeToReach == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.timeToReach);
        }
        if (availableWeight == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.availableWeight);
        }

        if (distance == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.distance);
        }

        // The timestamp uses the same flag scheme but is written as a long.
        if (lastOnlineTimeStamp == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.lastOnlineTimeStamp);
        }
        // Written last, so the constructor must read it last.
        dest.writeByte((byte) (isDepot ? 1 : 0));
    }

    /**
     * Mirrors writeToParcel field by field. If one side adds, drops or reorders a field and the
     * other does not, every later read is shifted.
     */
    protected RouteTransporterOrDepot(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.phoneNumber = in.readString();
        // Each flag byte is read before its value, and 0 restores null. Without this, the next
        // field's bytes would be read as this value.
        if (in.readByte() == 0) {
            this.timeToReach = null;
        } else {
            this.timeToReach = in.readDouble();
        }
        if (in.readByte() == 0) {
            this.availableWeight = null;
        } else {
            this.availableWeight = in.readDouble();
        }
        if (in.readByte() == 0) {
            this.distance = null;
        } else {
            this.distance = in.readDouble();
        }
        if (in.readByte() == 0) {
            this.lastOnlineTimeStamp = null;
        } else {
            this.lastOnlineTimeStamp = in.readLong();
        }
        // Any nonzero byte counts as true.
        this.isDepot = in.readByte() != 0;
    }

    /**
     * Android finds this field by its name, CREATOR, so it must stay public static final.
     */
    public static final Creator<RouteTransporterOrDepot> CREATOR = new
            Creator<RouteTransporterOrDepot>() {
        @Override
        public RouteTransporterOrDepot createFromParcel(Parcel source) {
            return new RouteTransporterOrDepot(source);
        }

        @Override
        public RouteTransporterOrDepot[] newArray(int size) {
            return new RouteTransporterOrDepot[size];
        }
    };
}
