package com.solrania.tusker.model.view;

/**
 * The "show less" row closing an expanded task group, tied to its location and header.
 */
public class TaskShowLess {
    private String locId;
    private String headerId;

    public void setLocId(String locId) {
        this.locId = locId;
    }

    public String getHeaderId() {
        return headerId;
    }

    public void setHeaderId(String headerId) {
        this.headerId = headerId;
    }
}
