package com.drabetro.cloud.entities;

import java.util.List;

/**
 * The app start data; localdata marks a copy read from the device instead of the server.
 */
public class StartEntity {
    private boolean localdata;
    private List<MenuEntity> apps;
    private SplashStartEntity start;
    private List<MenuEntity> menu;
    private UpdateAppEntity app;
    private String backicon;

    public boolean isLocaldata() {
        return localdata;
    }

    public void setLocaldata(boolean localdata) {
        this.localdata = localdata;
    }

    public List<MenuEntity> getApps() {
        return apps;
    }

    public SplashStartEntity getStart() {
        return start;
    }

    public List<MenuEntity> getMenu() {
        return menu;
    }

    public UpdateAppEntity getApp() {
        return app;
    }

    public String getBackicon() {
        return backicon;
    }
}
