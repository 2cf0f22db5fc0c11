/*
 * Carries one live status code, fixed when the object is built.
 */
package com.drabetro.cloud.entities;

public class EBLiveStateEntity {
    public int liveStatus;

    public EBLiveStateEntity(int liveStatus) {
        this.liveStatus = liveStatus;
    }
}
