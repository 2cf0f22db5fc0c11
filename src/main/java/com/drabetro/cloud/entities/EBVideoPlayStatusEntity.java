package com.drabetro.cloud.entities;

/**
 * Posted by a player when it starts playing, with the owner it was given.
 */
public class EBVideoPlayStatusEntity {
    public boolean isPlaying;
    public String owner;

    public EBVideoPlayStatusEntity(boolean isPlaying, String owner) {
        this.isPlaying = isPlaying;
        this.owner = owner;
    }
}
