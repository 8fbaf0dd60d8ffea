/*
 * Auction listing bean passed between Android components as a Parcelable, holding route text,
 * timing longs, bid amounts and many short-named integer codes. Instances start empty through the
 * public constructor and are filled by setters, or are rebuilt by CREATOR through the private
 * Parcel constructor from what writeToParcel wrote. The two Parcel methods share a fixed field
 * order, which is not quite declaration order, so any edit must change both at the same position.
 */
package com.solrania.tusker.model.view;

import android.os.Parcel;
import android.os.Parcelable;

public class Auctions implements Parcelable {
    private String id;
    private String aucId;
    /**
     * pickUpTime and dropTime have no accessors here, so they get values only from the Parcel
     * constructor and are passed on by writeToParcel.
     */
    private String pickUpTime;
    private String dropTime;
    private String dst;
    private String src;
    private int distance;
    private int item;
    private double weight;
    private long start;
    private long end;
    /**
     * minBid and rq_cnt likewise have no getter or setter in this class and move only through the
     * parcel.
     */
    private int minBid;
    private int currBid;
    private int yourBid;
    private int totBids;
    private int tabNo;
    private int auc_status;
    private int bid_status;
    private int apr;
    private String cptn;
    private long vld;
    private long bgn;
    private int ch_ty;
    private int s_ty;
    private int dfq;
    private int b_dr;
    private int imd;
    private int rq_cnt;
    /**
     * s_cnt and winAmt are public and also have accessors, so either path changes the parcelled
     * value.
     */
    public int s_cnt;
    public int winAmt;
    private int reqrdTrptr;
    private long strtTime;
    private long endTime;
    private int minKms;

    /**
     * reqrdTrptr, strtTime, endTime and minKms are the last four fields in parcel order, so new
     * fields appended after minKms in both Parcel methods leave earlier ones where they are.
     */
    public int getReqrdTrptr() {
        return reqrdTrptr;
    }

    public void setReqrdTrptr(int reqrdTrptr) {
        this.reqrdTrptr = reqrdTrptr;
    }

    public long getStrtTime() {
        return strtTime;
    }

    public void setStrtTime(long strtTime) {
        this.strtTime = strtTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getMinKms() {
        return minKms;
    }

    public void setMinKms(int minKms) {
        this.minKms = minKms;
    }

    /**
     * Leaves strings null and every number zero; a parcel written right away still round-trips,
     * since null strings read back as null.
     */
    public Auctions() {
    }

    /**
     * Reads weight before item although item is declared first; writeToParcel uses the same order,
     * so the pair stays aligned, but reordering either side alone would misread both values and
     * shift every later field.
     */
    private Auctions(Parcel in) {
        id = in.readString();
        aucId = in.readString();
        pickUpTime = in.readString();
        dropTime = in.readString();
        dst = in.readString();
        src = in.readString();
        distance = in.readInt();
        weight = in.readDouble();
        item = in.readInt();
        start = in.readLong();
        end = in.readLong();
        minBid = in.readInt();
        currBid = in.readInt();
        yourBid = in.readInt();
        totBids = in.readInt();
        tabNo = in.readInt();
        auc_status = in.readInt();
        bid_status = in.readInt();
        apr = in.readInt();
        cptn = in.readString();
        vld = in.readLong();
        bgn = in.readLong();
        ch_ty = in.readInt();
        s_ty = in.readInt();
        dfq = in.readInt();
        b_dr = in.readInt();
        imd = in.readInt();
        rq_cnt = in.readInt();
        s_cnt = in.readInt();
        winAmt = in.readInt();
        reqrdTrptr = in.readInt();
        // strtTime and endTime are separate from start and end; both pairs are parcelled as longs.
        strtTime = in.readLong();
        endTime = in.readLong();
        minKms = in.readInt();
    }


    public int getWinAmt() {
        return winAmt;
    }

    public void setWinAmt(int winAmt) {
        this.winAmt = winAmt;
    }

    public int getS_cnt() {
        return s_cnt;
    }

    public void setS_cnt(int s_cnt) {
        this.s_cnt = s_cnt;
    }

    public long getVld() {
        return vld;
    }

    public void setVld(long vld) {
        this.vld = vld;
    }

    public long getBgn() {
        return bgn;
    }

    public void setBgn(long bgn) {
        this.bgn = bgn;
    }

    public int getApr() {
        return apr;
    }

    public void setApr(int apr) {
        this.apr = apr;
    }

    public String getCptn() {
        return cptn;
    }

    public void setCptn(String cptn) {
        this.cptn = cptn;
    }

    public int getBid_status() {
        return bid_status;
    }

    public void setBid_status(int bid_status) {
        this.bid_status = bid_status;
    }

    public int getAuc_status() {
        return auc_status;
    }

    public void setAuc_status(int auc_status) {
        this.auc_status = auc_status;
    }

    public int getTabNo() {
        return tabNo;
    }

    public void setTabNo(int tabNo) {
        this.tabNo = tabNo;
    }

    /**
     * Returns a boxed Integer autoboxed from an int field, so the result is never null; 0 is what
     * an unset bid reads as.
     */
    public Integer getCurrBid() {
        return currBid;
    }

    public void setCurrBid(int currBid) {
        this.currBid = currBid;
    }

    /**
     * Same as getCurrBid: boxed, never null.
     */
    public Integer getYourBid() {
        return yourBid;
    }

    public void setYourBid(int yourBid) {
        this.yourBid = yourBid;
    }


    /**
     * totBids has a setter but no getter in this class; its value is read back only through the
     * parcel.
     */
    public void setTotBids(int totBids) {
        this.totBids = totBids;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAucId() {
        return aucId;
    }

    public void setAucId(String aucId) {
        this.aucId = aucId;
    }


    public String getDst() {
        return dst;
    }

    public void setDst(String dst) {
        this.dst = dst;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getItem() {
        return item;
    }

    public void setItem(int item) {
        this.item = item;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getCh_ty() {
        return ch_ty;
    }

    public void setCh_ty(int ch_ty) {
        this.ch_ty = ch_ty;
    }

    /**
     * s_ty, dfq, b_dr and imd have setters but no getters here; their values are carried along by
     * the parcel.
     */
    public void setS_ty(int s_ty) {
        this.s_ty = s_ty;
    }

    public void setDfq(int dfq) {
        this.dfq = dfq;
    }

    public void setB_dr(int b_dr) {
        this.b_dr = b_dr;
    }

    public void setImd(int imd) {
        this.imd = imd;
    }

    /**
     * Returns 0: no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes thirty-four fields; every write type must match the read at the same position in the
     * Parcel constructor, e.g. distance is an int and weight a double.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(aucId);
        dest.writeString(pickUpTime);
        dest.writeString(dropTime);
        dest.writeString(dst);
        dest.writeString(src);
        dest.writeInt(distance);
        dest.writeDouble(weight);
        dest.writeInt(item);
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeInt(minBid);
        dest.writeInt(currBid);
        dest.writeInt(yourBid);
        dest.writeInt(totBids);
        dest.writeInt(tabNo);
        dest.writeInt(auc_status);
        dest.writeInt(bid_status);
        dest.writeInt(apr);
        dest.writeString(cptn);
        dest.writeLong(vld);
        dest.writeLong(bgn);
        dest.writeInt(ch_ty);
        dest.writeInt(s_ty);
        dest.writeInt(dfq);
        dest.writeInt(b_dr);
        dest.writeInt(imd);
        dest.writeInt(rq_cnt);
        dest.writeInt(s_cnt);
        dest.writeInt(winAmt);
        dest.writeInt(reqrdTrptr);
        dest.writeLong(strtTime);
        dest.writeLong(endTime);
        dest.writeInt(minKms);
    }

    /**
     * Creator needs no Parcelable prefix because the class inherits the nested interface name by
     * implementing Parcelable.
     */
    public final static Creator<Auctions> CREATOR =
            new Creator<Auctions>() {
                public Auctions createFromParcel(Parcel in) {
                    return new Auctions(in);
                }

                public Auctions[] newArray(int size) {
                    return new Auctions[size];
                }
            };
}
