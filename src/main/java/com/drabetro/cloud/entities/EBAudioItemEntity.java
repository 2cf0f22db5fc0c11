package com.drabetro.cloud.entities;

/**
 * An audio entry to play; list is set when the entry belongs to a list that continue mode walks.
 */
public class EBAudioItemEntity {
    public String url;
    public String duration;
    public NewsItemEntity list;

    public EBAudioItemEntity(String url, String duration) {
        this.url = url;
        this.duration = duration;
    }
}
