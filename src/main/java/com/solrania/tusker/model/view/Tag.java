/*
 * Holds one scanned tag together with its task link, the scan status, a reference number and the
 * receiving city, so it can be carried between Android components as a Parcelable. Fields are set
 * through setters and then flattened by writeToParcel, and the private Parcel constructor reads
 * them back in exactly the same order. The two booleans go in as ints, 1 or 0. refNo and recvCity
 * come after taskType, at the end of the stream. If a field is added, the writer and the reader
 * must both change in the same position.
 */
package com.solrania.tusker.model.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds scanned tags and their associated tasks information.
 * Implemented as a parcelable object so it can be passed around as a parcel.
 */
public class Tag implements Parcelable {
    private boolean isValidTag;
    private boolean isTagAlrdyMapped;

    private String tagId;
    private String taskId;
    private String tagScanned;
    private String refNo;
    private String recvCity;

    private String tags;

    /**
     * Holds the status as a free string, and nothing in the class limits its values.
     */
    private String tagScanedSts;//updated status
    /**
     * A primitive int, so it is 0 when never set and never null.
     */
    private int taskType;

    public String getRecvCity() {
        return recvCity;
    }

    public void setRecvCity(String recvCity) {
        this.recvCity = recvCity;
    }

    public String getRefNo() {
        return refNo;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public String getTagScanedSts() {
        return tagScanedSts;
    }

    public void setTagScanedSts(String tagScanedSts) {
        this.tagScanedSts = tagScanedSts;
    }

    public boolean isValidTag() {
        return isValidTag;
    }

    public void setValidTag(boolean validTag) {
        isValidTag = validTag;
    }

    public boolean isTagAlrdyMapped() {
        return isTagAlrdyMapped;
    }

    public void setTagAlrdyMapped(boolean tagAlrdyMapped) {
        isTagAlrdyMapped = tagAlrdyMapped;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagScanned() {
        return tagScanned;
    }

    public void setTagScanned(String tagScanned) {
        this.tagScanned = tagScanned;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * Leaves the strings null, the booleans false and taskType at 0 until the setters run.
     */
    public Tag() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any nonzero value is read back as true, so writing 1 or 0 round-trips the flags exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isValidTag ? 1 : 0);
        dest.writeInt(this.isTagAlrdyMapped ? 1 : 0);
        dest.writeString(this.tagId);
        dest.writeString(this.taskId);
        dest.writeString(this.tagScanned);
        // Strings may be null, and writeString keeps that null across the round trip.
        dest.writeString(this.tags);
        dest.writeString(this.tagScanedSts);
        dest.writeInt(this.taskType);
        dest.writeString(this.refNo);
        dest.writeString(this.recvCity);
    }

    /**
     * Private, so outside code can only rebuild a Tag from a Parcel through CREATOR. Each read
     * must match the type and position of its write, for example readInt for taskType right after
     * the status string.
     */
    private Tag(Parcel in) {
        this.isValidTag = in.readInt() != 0;
        this.isTagAlrdyMapped = in.readInt() != 0;
        this.tagId = in.readString();
        this.taskId = in.readString();
        this.tagScanned = in.readString();
        this.tags = in.readString();
        this.tagScanedSts = in.readString();
        this.taskType = in.readInt();
        this.refNo = in.readString();
        this.recvCity = in.readString();
    }

    /**
     * Public static final so Android can find it by name. newArray returns slots that are all
     * null.
     */
    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }

        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
