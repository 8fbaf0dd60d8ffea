/*
 * Request body for placing an order. pl bundles the customer, receiver, shipper, consignment,
 * price and legal acknowledgements, and geo sits beside pl at the top level with the device
 * position. Customer, receiver and shipper reuse the same Contact and Address types, and the
 * customer also nests them inside Loc. The cust_rcvr and cust_shpr flags sit next to the receiver
 * and shipper blocks.
 */
package com.solrania.tusker.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CreateOrder {


    public Payload pl;
    public Geo geo;

    public static class Consignment {


        public String desc;

        public String cat;

        public int val_dcl;

        public int it_dcl;

        public int it_act;

        public int it_lg;

        public int it_sm;

        public String img;

        public boolean s_pay;

        /**
         * Raw ArrayList, so its element type is whatever the caller adds.
         */
        public ArrayList wt_dcl;

    }

    public static class Price {
        public String d_ver;

        public String p_ver;

        public String d_cd;

        public double pr_act;

        public double pr_init;

        public double dist;

        public double disc;

        public int pr_v_sur;

        public int pr_t_sur;

        /**
         * pr_rcv is a boxed Double and may be null, unlike the primitive price fields, which
         * default to 0.0.
         */
        public Double pr_rcv;
    }

    public static class Legal {

        public String s_ack;

        public int invc_issd;

        public int toc_acpt;

    }

    public static class Payload {
        public Customer cust;
        public String ref_no;

        public String p_mrt;
        public long ept;
        public long o_dt;
        public Consignment consgt;
        public Price prc;

        public Receiver rcvr;

        public Shipper shppr;

        public boolean cust_rcvr;

        public boolean cust_shpr;

        /**
         * eta is boxed and may be null, while ept and o_dt are primitive longs that default to 0.
         */
        public Long eta;

        public Legal lgl;

        public boolean pck;

        public boolean assoc;

    }

    public static class Customer {

        public String id;
        public String type;
        public Contact cntct;
        public Loc loc;
    }

    public static class Loc {
        public Address addr;
        public Contact cntct;
    }

    public static class Contact {
        public String f_name;
        public String p_mob;
    }

    public static class Address {
        public String a_l1;
        public String loc;
        public String dst;
        public String city;
        public String pin;
        public String cntry;
        public String state;
        public String s_dist;
        public String plc_id;
    }

    public static class Receiver{
        public String id;
        public Contact cntct;
        public Address addr;
    }

    public static class Shipper{
        public String id;
        public String type;
        public Contact cntct;
        public Address addr;
    }

    public static class Geo{
        public double lat;

        /**
         * Maps this field to the JSON key long, which is a Java keyword and cannot be a field
         * name.
         */
        @SerializedName("long")
        public double longitude;
        public float accr;
        public String src;
    }
}
