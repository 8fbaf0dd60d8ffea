package com.solrania.tusker.model.view;

/**
 * A franchisee user: id and first/last name.
 */
public class Franchisee {
    private String userId;
    private String fName;
    private String lName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getfName() {
        return fName;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public String getlName() {
        return lName;
    }

    public void setlName(String lName) {
        this.lName = lName;
    }
}
