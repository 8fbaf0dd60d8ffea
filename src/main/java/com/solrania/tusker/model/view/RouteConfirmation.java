/*
 * Bundles a Task, a list of RouteTransporterOrDepot entries and a selected position so they can be
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * share one layout: the task as a generic value, then a flag byte, then the list only when the
 * flag is 0x01, then the position.
 */
package com.solrania.tusker.model.view;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RouteConfirmation implements Parcelable {

  public Task task;
  public List<RouteTransporterOrDepot> transporterOrDepotList;
  /**
   * Written and read as a plain int; the parcel code does not tie it to the list's size.
   */
  public int selectedPosition;

  public RouteConfirmation() {

  }

  public RouteConfirmation(Task task, List<RouteTransporterOrDepot> transporterOrDepotList,
                           int selectedPosition) {
    this.task = task;
    this.transporterOrDepotList = transporterOrDepotList;
    this.selectedPosition = selectedPosition;
  }

  /**
   * Must read in the same order that writeToParcel writes. The flag byte keeps a null list
   * distinct from an empty one.
   */
  protected RouteConfirmation(Parcel in) {
    // readValue needs Task's class loader to rebuild the task object.
    task = (Task) in.readValue(Task.class.getClassLoader());
    if (in.readByte() == 0x01) {
      transporterOrDepotList = new ArrayList<RouteTransporterOrDepot>();
      in.readList(transporterOrDepotList, RouteTransporterOrDepot.class.getClassLoader());
    } else {
      transporterOrDepotList = null;
    }
    selectedPosition = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(task);
    // Flag 0x00 marks a null list, so the reader skips readList and restores null.
    if (transporterOrDepotList == null) {
      dest.writeByte((byte) (0x00));
    } else {
      dest.writeByte((byte) (0x01));
      dest.writeList(transporterOrDepotList);
    }
    dest.writeInt(selectedPosition);
  }

  public static final Parcelable.Creator<RouteConfirmation> CREATOR = new Parcelable.Creator<RouteConfirmation>() {
    @Override
    public RouteConfirmation createFromParcel(Parcel in) {
      return new RouteConfirmation(in);
    }

    @Override
    public RouteConfirmation[] newArray(int size) {
      return new RouteConfirmation[size];
    }
  };
}
