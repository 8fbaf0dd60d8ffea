package com.solrania.tusker.model.view;

/**
 * The signed-in user's session, cached in one shared instance until cleared.
 */
public class VLogin {
    private static VLogin instance;

    private String token;
    private String expTime;
    private String ownerId;
    private String transpotrId;
    private String userType;
    private String userId;
    private String name;
    private String franchiseeId;
    private boolean depotView;

    public static synchronized VLogin getInstance() {
        if (instance == null) {
            instance = new VLogin();
        }
        return instance;
    }

    public static synchronized void clearVLogin() {
        instance = null;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExpTime(String expTime) {
        this.expTime = expTime;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setTranspotrId(String transpotrId) {
        this.transpotrId = transpotrId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFranchiseeId(String franchiseeId) {
        this.franchiseeId = franchiseeId;
    }

    public boolean isDepotView() {
        return depotView;
    }

    public void setDepotView(boolean depotView) {
        this.depotView = depotView;
    }
}
