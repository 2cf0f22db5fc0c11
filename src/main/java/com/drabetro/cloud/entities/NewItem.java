/*
 * Identifies one item by content id, site id and app id, and carries the url and title shown for
 * it. The empty constructor lets the item be filled field by field through the setters. The
 * two-argument one builds a bare reference from a content id and an app id, leaving the other
 * fields null or 0. It is Serializable, so it can go into a Bundle inside a list.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * One list item: what a list hands to a detail screen.
 */
public class NewItem implements Serializable {
    private String contentid;
    private String siteid;
    private int appid;
    private int poster_id;
    private String url;
    private String title;

    public NewItem() {
    }

    public NewItem(String contentid, int appid) {
        this.contentid = contentid;
        this.appid = appid;
    }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public void setPoster_id(int poster_id) {
        this.poster_id = poster_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
