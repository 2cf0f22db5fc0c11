package com.drabetro.cloud.entities;

/**
 * A player state posted by AudioPlayerService for the entry at url; position and duration in
 * milliseconds.
 */
public class EBAudioUIEntity {
    public int cmdType;
    public String url;
    public int position;
    public int duration;

    public EBAudioUIEntity(int cmdType, String url, int position, int duration) {
        this.cmdType = cmdType;
        this.url = url;
        this.position = position;
        this.duration = duration;
    }
}
