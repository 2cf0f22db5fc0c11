package com.drabetro.cloud.entities;

/**
 * Posted when playback in continue mode moves on to another item of the list.
 */
public class EBAudioConModeEntity {
    public NewsItemEntity newsItemEntity;

    public EBAudioConModeEntity(NewsItemEntity newsItemEntity) {
        this.newsItemEntity = newsItemEntity;
    }
}
