/*
 * The detail payload of one item. It keys the item two ways: itemID as a String and contentid as
 * an int. Some fields can be set, mainly the identity and the share fields, so code can fill or
 * adjust what is shared. The body, statistics url, thumbnail, audio and neighbours come only from
 * the parsed answer. It is Serializable, so a whole detail can be put into a Bundle.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * The detail of one item: an audio item carries its audio and its album neighbours.
 */
public class NewsDetailEntity implements Serializable {
    private String itemID;
    private int contentid;
    private String title;
    private String stat_url;
    private String content;
    private String thumb;
    private LiveCommonEntity audio;
    /**
     * prev and next are light NewItem references, enough to open a neighbour's detail without
     * holding its full data.
     */
    private NewItem prev;
    private NewItem next;
    private String share_url;
    private String summary;
    private String share_image;

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public int getContentid() {
        return contentid;
    }

    public void setContentid(int contentid) {
        this.contentid = contentid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStat_url() {
        return stat_url;
    }

    public String getContent() {
        return content;
    }

    public String getThumb() {
        return thumb;
    }

    public LiveCommonEntity getAudio() {
        return audio;
    }

    public NewItem getPrev() {
        return prev;
    }

    public NewItem getNext() {
        return next;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setShare_image(String share_image) {
        this.share_image = share_image;
    }
}
