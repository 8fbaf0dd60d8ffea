package com.solrania.tusker.model.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A consignment category from config: name, symbol, code and icon, parceled in that order.
 */
public class CategoryView implements Parcelable {
    private String name;
    private String symbol;
    private int code;
    private String icon;

    public CategoryView() {
    }

    private CategoryView(Parcel in) {
        name = in.readString();
        symbol = in.readString();
        code = in.readInt();
        icon = in.readString();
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

    public void setCode(int code) {
        this.code = code;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(symbol);
        dest.writeInt(code);
        dest.writeString(icon);
    }

    public static final Parcelable.Creator<CategoryView> CREATOR = new Parcelable.Creator<CategoryView>() {
        public CategoryView createFromParcel(Parcel in) {
            return new CategoryView(in);
        }

        public CategoryView[] newArray(int size) {
            return new CategoryView[size];
        }
    };
}
