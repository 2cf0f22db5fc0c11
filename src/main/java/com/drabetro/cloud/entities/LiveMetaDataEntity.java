/*
 * A post or comment as parsed from the server. It can nest through replied, which holds another
 * entry of the same type or null. Most fields have only getters. digg and liked also have setters,
 * so a like can change the shown count and state in place without reloading the page. images and
 * mdaddr reuse the media holder used elsewhere for addresses.
 */
package com.drabetro.cloud.entities;

import java.util.List;

/**
 * A live post or chat comment.
 */
public class LiveMetaDataEntity {
    private int id;
    private int publishid;
    private int digg;
    private boolean liked;
    private String avatar;
    private String name;
    private String type_name;
    private String published;
    private LiveMetaDataEntity replied;
    private String text;
    private String mediatype;
    private List<LiveCommonEntity> images;
    private LiveCommonEntity mdaddr;

    public int getId() {
        return id;
    }

    public int getPublishid() {
        return publishid;
    }

    public int getDigg() {
        return digg;
    }

    /**
     * Lets a like action update the count on the existing object.
     */
    public void setDigg(int digg) {
        this.digg = digg;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getType_name() {
        return type_name;
    }

    public String getPublished() {
        return published;
    }

    public LiveMetaDataEntity getReplied() {
        return replied;
    }

    public String getText() {
        return text;
    }

    public String getMediatype() {
        return mediatype;
    }

    public List<LiveCommonEntity> getImages() {
        return images;
    }

    public LiveCommonEntity getMdaddr() {
        return mdaddr;
    }
}
