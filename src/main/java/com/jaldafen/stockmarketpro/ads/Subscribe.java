package com.jaldafen.stockmarketpro.ads;

/** The ad-manager server's answer to a subscribe or report request. */
public class Subscribe {
    private int userId;
    private int status;
    private int appStatus;

    public int getUserId() {
        return userId;
    }

    public int getStatus() {
        return status;
    }

    public int getAppStatus() {
        return appStatus;
    }
}
