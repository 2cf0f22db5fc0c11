package com.drabetro.cloud.listener;

/**
 * Posted when a detail screen moves to another position of its list.
 */
public class PositionChangeEvent {
    public int position;

    public PositionChangeEvent(int position) {
        this.position = position;
    }
}
