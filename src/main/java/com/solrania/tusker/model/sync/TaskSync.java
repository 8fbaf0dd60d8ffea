/*
 * Mutable holder of owner identity, two flags and a request type code.
 */
package com.solrania.tusker.model.sync;

public class TaskSync {
    public String ownerType;
    public String ownerId;
    public boolean taskAssoc;
    public boolean userAction;
    public int reqType;

}
