package com.solrania.tusker.model.view;

/**
 * Summary row at the top of a task list: counts of locations, pickups and drops.
 */
public class TaskHeaderInfo {
    private int totLocation;
    private int totPickup;
    private int totDrop;

    public int getTotLocation() {
        return totLocation;
    }

    public void setTotLocation(int totLocation) {
        this.totLocation = totLocation;
    }

    public int getTotPickup() {
        return totPickup;
    }

    public void setTotPickup(int totPickup) {
        this.totPickup = totPickup;
    }

    public int getTotDrop() {
        return totDrop;
    }

    public void setTotDrop(int totDrop) {
        this.totDrop = totDrop;
    }
}
