/*
 * Describes one navigation entry by feature id, an int image resource and a feature name, and
 * implements Parcelable so it can pass between Android components. The private Parcel constructor
 * and writeToParcel must keep the same order: the two ints, then the name.
 */
package com.solrania.tusker.model.view;

import android.os.Parcel;
import android.os.Parcelable;

public class NavigationView implements Parcelable {
  private int featureId;
  private int imageResource;
  private String featureName;

  public int getFeatureId() {
    return featureId;
  }

  public void setFeatureId(int featureId) {
    this.featureId = featureId;
  }

  public int getImageResource() {
    return imageResource;
  }

  public void setImageResource(int imageResource) {
    this.imageResource = imageResource;
  }

  public String getFeatureName() {
    return featureName;
  }

  public void setFeatureName(String featureName) {
    this.featureName = featureName;
  }

  public NavigationView() {
  }

  /**
   * Reads featureId, then imageResource, then featureName, mirroring writeToParcel. Swapping the
   * two int reads would silently exchange their values rather than fail.
   */
  private NavigationView(Parcel in) {
    this.featureId = in.readInt();
    this.imageResource = in.readInt();
    this.featureName = in.readString();
  }

  public static final Creator<NavigationView> CREATOR = new Creator<NavigationView>() {
    @Override
    public NavigationView createFromParcel(Parcel in) {
      return new NavigationView(in);
    }

    @Override
    public NavigationView[] newArray(int size) {
      return new NavigationView[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeInt(featureId);
    parcel.writeInt(imageResource);
    parcel.writeString(featureName);
  }
}
