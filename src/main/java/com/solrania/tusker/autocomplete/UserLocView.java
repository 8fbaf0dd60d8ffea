package com.solrania.tusker.autocomplete;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrania.tusker.model.view.Locality;

/**
 * A party of a new order (customer, shipper or receiver) or an autocomplete suggestion: user,
 * location or city. Type 0 customer, 1 shipper, 2 receiver.
 */
public class UserLocView implements Parcelable {

    private String id;
    private String name;
    private String phNo;
    private String address;
    private String city;
    private String state;
    private String country;
    private String locId;
    private int type;
    private Locality local;

    public UserLocView() {
    }

    private UserLocView(Parcel in) {
        id = in.readString();
        name = in.readString();
        phNo = in.readString();
        address = in.readString();
        city = in.readString();
        state = in.readString();
        country = in.readString();
        locId = in.readString();
        type = in.readInt();
        local = in.readParcelable(Locality.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(phNo);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(locId);
        dest.writeInt(type);
        dest.writeParcelable(local, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserLocView> CREATOR = new Creator<UserLocView>() {
        @Override
        public UserLocView createFromParcel(Parcel in) {
            return new UserLocView(in);
        }

        @Override
        public UserLocView[] newArray(int size) {
            return new UserLocView[size];
        }
    };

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

    public String getPhNo() {
        return phNo;
    }

    public void setPhNo(String phNo) {
        this.phNo = phNo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLocId() {
        return locId;
    }

    public void setLocId(String locId) {
        this.locId = locId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Locality getLocal() {
        return local;
    }

    public void setLocal(Locality local) {
        this.local = local;
    }

    /**
     * The text an AutoCompleteTextView puts in the field when this suggestion is picked: the name,
     * or the city for city suggestions.
     */
    @Override
    public String toString() {
        return name != null ? name : (city != null ? city : "");
    }
}
