package com.solrania.tusker.model.request;

import java.util.List;

public class ActiveFrachiseeRequest {
    // This is pl part of Active Franchisee request
    public Payload pl;
    /**
     * stts is omitted when null. type and the two flags are always sent.
     */
    public static class Payload{

        public int type;
        public List<Integer> stts;
        public boolean actv;
        public boolean mob;
    }


}
