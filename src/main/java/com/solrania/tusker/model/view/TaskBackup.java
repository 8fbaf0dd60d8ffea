/*
 * A plain mutable record of one task's order, party, address, pricing, item and location fields
 * that Android components pass to one another through a Parcel. Values arrive either through the
 * setters or through the private Parcel constructor, which the CREATOR calls. writeToParcel and
 * that constructor must stay in step, because Parcel data has no field names and each value is
 * read back purely by its position and type. The only derived value is the whole-number weight
 * total that getAllWeight builds from the JSON weight texts.
 */
package com.solrania.tusker.model.view;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrania.tusker.util.Logger;

import org.json.JSONArray;

public class TaskBackup  implements Parcelable {

    /**
     * Log tag for failures inside getAllWeight, passed to the shared Logger.
     */
    private final static String TAG = "TaskBackup";
    private String taskId;
    private String orderId;
    private String refNo;
    private String name;
    private String phNo;
    private String city;
    /**
     * Read by getAllWeight as the text of a JSON array whose elements parse as numbers; it is the
     * fallback source when act_weight is too short to hold any element.
     */
    private String weight;
    /**
     * Same JSON array format as weight, and preferred over it by getAllWeight whenever it is
     * longer than two characters.
     */
    private String act_weight;
    private String acts;
    private int status;
    /**
     * Boxed so it can be null in memory, but after a parcel round trip it is never null, because
     * readFloat yields a primitive that is then autoboxed.
     */
    private Float value;
    private String eta;
    private String consgImage;
    private String sig;
    private String priceRecv;
    private int type;
    private String custId;
    private String locId;
    private int isCustDisplay;
    private String order_FName;
    private String order_LName;
    private String order_mob;
    private String pr_est;
    private String pr_act;
    private int cat;
    private int pr_v_sur;
    private int pr_t_sur;
    private String recvName;
    private String recvPhNo;
    private String recvAdd;
    private String recvCity;
    private String recvId;
    private String recvPin;
    private int od_seq;
    private int ow_seq;
    private String a_l1;
    private String pin;
    private String orderPlacedId;
    private String shipId;
    private String shipPin;
    private String shipName;
    private String shipPhNo;
    private String shipAdd;
    private String shipCity;
    private String invoiceToken;
    private double priceInit;
    private double discount;
    private String disc_version;
    private String disc_coupon;
    private double distance;
    private String rfId;
    private String rfIdSwipe;
    private double val_dcl;
    private double lat;
    private double longitude;
    private String items_act;
    private String items_lg;
    private String items_sm;
    private String items_dec;
    /**
     * Kept as a long and placed last in the parcel layout on both the write and read side.
     */
    private long pickupEndTime;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getOw_seq() {
        return ow_seq;
    }

    public void setOw_seq(int ow_seq) {
        this.ow_seq = ow_seq;
    }

    public long getPickupEndTime() {
        return pickupEndTime;
    }

    public void setPickupEndTime(long pickupEndTime) {
        this.pickupEndTime = pickupEndTime;
    }

    public double getVal_dcl() {
        return val_dcl;
    }

    public void setVal_dcl(double val_dcl) {
        this.val_dcl = val_dcl;
    }

    /**
     * Leaves every field at its Java default (null strings and zero numbers) until the setters
     * fill it in.
     */
    public TaskBackup() {
    }

    /**
     * Reads values in exactly the order and type that writeToParcel writes them. Adding, removing
     * or reordering one read without the same change there shifts every later value into the wrong
     * field, or makes a read consume bytes of the wrong type.
     */
    private TaskBackup(Parcel in) {
        taskId = in.readString();
        orderId = in.readString();
        refNo = in.readString();
        weight = in.readString();
        items_act= in.readString();
        items_lg= in.readString();
        items_sm= in.readString();
        items_dec= in.readString();
        name = in.readString();
        phNo = in.readString();
        city = in.readString();
        // A null value was written as 0, so it comes back here as 0.0f, not null.
        value = in.readFloat();
        status = in.readInt();
        type = in.readInt();
        acts = in.readString();
        act_weight = in.readString();
        eta = in.readString();
        consgImage = in.readString();
        order_FName = in.readString();
        order_LName = in.readString();
        order_mob = in.readString();
        pr_est = in.readString();
        pr_act = in.readString();
        recvName = in.readString();
        recvPhNo = in.readString();
        sig = in.readString();
        custId = in.readString();
        isCustDisplay = in.readInt();
        locId = in.readString();
        od_seq = in.readInt();
        ow_seq= in.readInt();
        recvAdd = in.readString();
        a_l1 = in.readString();
        pin = in.readString();
        recvCity = in.readString();
        shipId = in.readString();
        recvId = in.readString();
        orderPlacedId = in.readString();
        cat = in.readInt();
        shipPin = in.readString();
        recvPin=in.readString();
        pr_v_sur=in.readInt();
        pr_t_sur=in.readInt();
        shipName=in.readString();
        shipPhNo=in.readString();
        shipAdd=in.readString();
        shipCity=in.readString();
        invoiceToken=in.readString();
        priceInit=in.readDouble();
        discount=in.readDouble();
        disc_version=in.readString();
        disc_coupon=in.readString();
        distance=in.readDouble();
        rfId=in.readString();
        rfIdSwipe=in.readString();
        val_dcl=in.readDouble();
        lat=in.readDouble();
        longitude=in.readDouble();
        // Last read, matching the last write; appending a new field after this line and after the
        // last write keeps every earlier position unchanged.
        pickupEndTime = in.readLong();
    }




    public String getRfIdSwipe() {
        return rfIdSwipe;
    }

    public void setRfIdSwipe(String rfIdSwipe) {
        this.rfIdSwipe = rfIdSwipe;
    }

    public String getRfId() {
        return rfId;
    }

    public void setRfId(String rfId) {
        this.rfId = rfId;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getDisc_coupon() {
        return disc_coupon;
    }

    public void setDisc_coupon(String disc_coupon) {
        this.disc_coupon = disc_coupon;
    }

    public String getDisc_version() {
        return disc_version;
    }

    public void setDisc_version(String disc_version) {
        this.disc_version = disc_version;
    }

    public double getPriceInit() {
        return priceInit;
    }

    public void setPriceInit(double priceInit) {
        this.priceInit = priceInit;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getItems_lg() {
        return items_lg;
    }
    public void setItems_lg(String items_lg) {
        this.items_lg = items_lg;
    }

    public String getItems_sm() {
        return items_sm;
    }

    public void setItems_sm(String items_sm) {
        this.items_sm = items_sm;
    }

    public String getInvoiceToken() {
        return invoiceToken;
    }

    public void setInvoiceToken(String invoiceToken) {
        this.invoiceToken = invoiceToken;
    }

    public String getShipName() {
        return shipName;
    }

    public void setShipName(String shipName) {
        this.shipName = shipName;
    }

    public String getShipPhNo() {
        return shipPhNo;
    }

    public void setShipPhNo(String shipPhNo) {
        this.shipPhNo = shipPhNo;
    }

    public String getShipAdd() {
        return shipAdd;
    }

    public void setShipAdd(String shipAdd) {
        this.shipAdd = shipAdd;
    }

    public String getShipCity() {
        return shipCity;
    }

    public void setShipCity(String shipCity) {
        this.shipCity = shipCity;
    }

    public int getPr_v_sur() {
        return pr_v_sur;
    }

    public void setPr_v_sur(int pr_v_sur) {
        this.pr_v_sur = pr_v_sur;
    }

    public int getPr_t_sur() {
        return pr_t_sur;
    }

    public void setPr_t_sur(int pr_t_sur) {
        this.pr_t_sur = pr_t_sur;
    }

    public String getRecvPin() {
        return recvPin;
    }

    public void setRecvPin(String recvPin) {
        this.recvPin = recvPin;
    }

    public String getShipPin() {
        return shipPin;
    }

    public void setShipPin(String shipPin) {
        this.shipPin = shipPin;
    }

    public String getRecvCity() {
        return recvCity;
    }

    public void setRecvCity(String recvCity) {
        this.recvCity = recvCity;
    }

    public String getOrderPlacedId() {
        return orderPlacedId;
    }

    public void setOrderPlacedId(String orderPlacedId) {
        this.orderPlacedId = orderPlacedId;
    }

    public String getShipId() {
        return shipId;
    }

    public void setShipId(String shipId) {
        this.shipId = shipId;
    }

    public String getRecvId() {
        return recvId;
    }

    public void setRecvId(String recvId) {
        this.recvId = recvId;
    }

    public String getA_l1() {
        return a_l1;
    }

    public void setA_l1(String a_l1) {
        this.a_l1 = a_l1;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getRecvAdd() {
        return recvAdd;
    }

    public void setRecvAdd(String recvAdd) {
        this.recvAdd = recvAdd;
    }

    public int getOd_seq() {
        return od_seq;
    }

    public void setOd_seq(int od_seq) {
        this.od_seq = od_seq;
    }

    public String getLocId() {
        return locId;
    }

    public void setLocId(String locId) {
        this.locId = locId;
    }

    /**
     * Returns the stored int as it is, with no conversion to a boolean, so callers must compare it
     * themselves.
     */
    public int isCustDisplay() {
        return isCustDisplay;
    }

    public void setIsCustDisplay(int isCustDisplay) {
        this.isCustDisplay = isCustDisplay;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getRecvPhNo() {
        return recvPhNo;
    }

    public void setRecvPhNo(String recvPhNo) {
        this.recvPhNo = recvPhNo;
    }

    public String getRecvName() {
        return recvName;
    }

    public void setRecvName(String recvName) {
        this.recvName = recvName;
    }

    public String getOrder_FName() {
        return order_FName;
    }

    public void setOrder_FName(String order_FName) {
        this.order_FName = order_FName;
    }

    public String getOrder_LName() {
        return order_LName;
    }

    public void setOrder_LName(String order_LName) {
        this.order_LName = order_LName;
    }

    public String getOrder_mob() {
        return order_mob;
    }

    public void setOrder_mob(String order_mob) {
        this.order_mob = order_mob;
    }

    public String getPr_act() {
        return pr_act;
    }

    public void setPr_act(String pr_act) {
        this.pr_act = pr_act;
    }

    public String getPr_est() {
        return pr_est;
    }

    public void setPr_est(String pr_est) {
        this.pr_est = pr_est;
    }

    public int getCat() {
        return cat;
    }

    public void setCat(int cat) {
        this.cat = cat;
    }

    /**
     * Sums the numbers in a JSON array text and returns the total with its fraction dropped, as a
     * decimal string. It uses act_weight when that text has more than two characters, and weight
     * otherwise. For example, act_weight "[\"1.5\",\"2.7\"]" gives 4.2, returned as "4".
     */
    public String getAllWeight() {
        double totWeight=0d;
        try {
            JSONArray consArr;
            // A null act_weight, or a text of two characters or fewer such as "[]", holds no
            // element, so weight is parsed instead.
            if (act_weight != null && act_weight.length() > 2)
                consArr = new JSONArray(act_weight);
            else
                consArr = new JSONArray(weight);
            int size = consArr.length();
            // Each element is read as a string and parsed as a double. A non-numeric element
            // throws and ends the loop, leaving only the elements before it in the total.
            for (int i = 0; i < size; i++)
                totWeight = totWeight + Double.parseDouble(consArr.getString(i));
        }catch (Exception e){
            // Any failure, such as a null or malformed weight text or a non-numeric element, is
            // logged and not rethrown, and the partial sum is kept. For example, ["2","x","3"]
            // yields "2".
            Logger.getInstance().error(TAG,e);
        }
        // The int cast truncates toward zero, so 4.9 becomes "4", and an empty array or an
        // immediate failure gives "0".
        return String.valueOf((int)totWeight);
    }

    public String getPriceRecv() {
        return priceRecv;
    }

    public void setPriceRecv(String priceRecv) {
        this.priceRecv = priceRecv;
    }

    public String getConsgImage() {
        return consgImage;
    }

    public void setConsgImage(String consgImage) {
        this.consgImage = consgImage;
    }

    public String geteta() {
        return eta;
    }

    public void seteta(String eta) {
        this.eta = eta;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    public String getAct_weight() {
        return act_weight;
    }

    public void setAct_weight(String act_weight) {
        this.act_weight = act_weight;
    }

    public String getActs() {
        return acts;
    }

    public void setActs(String acts) {
        this.acts = acts;
    }

    public String getRefNo() {
        return refNo;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getItems_dec() {
        return items_dec;
    }

    public void setItems_dec(String items_dec) {
        this.items_dec = items_dec;
    }

    public String getItems_act() {
        return items_act;
    }

    public void setItems_act(String items_act) {
        this.items_act = items_act;
    }

    @Override
    public int describeContents() {
        // Zero declares that the flattened content carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fields in the exact order the Parcel constructor reads them. Any change here
        // needs the same change there, or every later field decodes wrongly.
        dest.writeString(taskId);
        dest.writeString(orderId);
        dest.writeString(refNo);
        dest.writeString(weight);
        dest.writeString(items_act);
        dest.writeString(items_lg);
        dest.writeString(items_sm);
        dest.writeString(items_dec);
        dest.writeString(name);
        dest.writeString(phNo);
        dest.writeString(city);
        // writeFloat takes a primitive, so a null value is written as 0 rather than auto-unboxed.
        dest.writeFloat(value != null ? value : 0f);
        dest.writeInt(status);
        dest.writeInt(type);
        dest.writeString(acts);
        dest.writeString(act_weight);
        dest.writeString(eta);
        dest.writeString(consgImage);
        dest.writeString(order_FName);
        dest.writeString(order_LName);
        dest.writeString(order_mob);
        dest.writeString(pr_est);
        dest.writeString(pr_act);
        dest.writeString(recvName);
        dest.writeString(recvPhNo);
        dest.writeString(sig);
        dest.writeString(custId);
        dest.writeInt(isCustDisplay);
        dest.writeString(locId);
        dest.writeInt(od_seq);
        dest.writeInt(ow_seq);
        dest.writeString(recvAdd);
        dest.writeString(a_l1);
        dest.writeString(pin);
        dest.writeString(recvCity);
        dest.writeString(shipId);
        dest.writeString(recvId);
        dest.writeString(orderPlacedId);
        dest.writeInt(cat);
        dest.writeString(shipPin);
        dest.writeString(recvPin);
        dest.writeInt(pr_v_sur);
        dest.writeInt(pr_t_sur);
        dest.writeString(shipName);
        dest.writeString(shipPhNo);
        dest.writeString(shipAdd);
        dest.writeString(shipCity);
        dest.writeString(invoiceToken);
        dest.writeDouble(priceInit);
        dest.writeDouble(discount);
        dest.writeString(disc_version);
        dest.writeString(disc_coupon);
        dest.writeDouble(distance);
        dest.writeString(rfId);
        dest.writeString(rfIdSwipe);
        dest.writeDouble(val_dcl);
        dest.writeDouble(lat);
        dest.writeDouble(longitude);
        // Written last, matching the final read in the Parcel constructor.
        dest.writeLong(pickupEndTime);

    }

    /**
     * Android locates this public static field by the name CREATOR to rebuild instances.
     * createFromParcel hands the Parcel to the private constructor, which performs the ordered
     * reads.
     */
    public static final Creator<TaskBackup> CREATOR = new Creator<TaskBackup>() {
        @Override
        public TaskBackup createFromParcel(Parcel in) {
            return new TaskBackup(in);
        }

        @Override
        public TaskBackup[] newArray(int size) {
            // Returns an array of the requested length filled with nulls, which Parcel uses when
            // reading typed arrays of this class.
            return new TaskBackup[size];
        }
    };
}
