/*
 * A command for the audio service. Each constructor sets cmdType plus at most one payload, a seek
 * position or an item, and leaves the other at 0 or null.
 */
package com.drabetro.cloud.entities;

/**
 * A command for AudioPlayerService (AudioPlayerType.SERVICE_*).
 */
public class EBAudioServiceEntity {
    public int cmdType;
    public int seekTo;
    public EBAudioItemEntity item;

    public EBAudioServiceEntity(int cmdType) {
        this.cmdType = cmdType;
    }

    public EBAudioServiceEntity(int cmdType, int seekTo) {
        this.cmdType = cmdType;
        this.seekTo = seekTo;
    }

    public EBAudioServiceEntity(int cmdType, EBAudioItemEntity item) {
        this.cmdType = cmdType;
        this.item = item;
    }
}
