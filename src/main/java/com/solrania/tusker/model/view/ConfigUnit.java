/*
 * Configuration unit bean of four strings passed between Android components as a Parcelable;
 * writeToParcel and the private Parcel constructor both use the order unitKey, name, symbol, icon.
 */
package com.solrania.tusker.model.view;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfigUnit implements Parcelable {
    private String unitKey;
    private String name;
    private String symbol;
    private String icon;

    public String getUnitKey() {
        return unitKey;
    }

    public void setUnitKey(String unitKey) {
        this.unitKey = unitKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public ConfigUnit() {
    }

    /**
     * Returns 0: only strings are written, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * All four fields are strings, so swapping two reads would not fail but would silently put
     * values into the wrong fields.
     */
    private ConfigUnit(Parcel in) {
        unitKey = in.readString();
        name = in.readString();
        symbol = in.readString();
        icon = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unitKey);
        dest.writeString(name);
        dest.writeString(symbol);
        dest.writeString(icon);
    }

    /**
     * Required by Android under this exact name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ConfigUnit> CREATOR
            = new Parcelable.Creator<ConfigUnit>() {
        public ConfigUnit createFromParcel(Parcel in) {
            return new ConfigUnit(in);
        }

        public ConfigUnit[] newArray(int size) {
            return new ConfigUnit[size];
        }
    };
}
