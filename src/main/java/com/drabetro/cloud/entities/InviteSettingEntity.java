/*
 * Holds a single integer setting, isfloat, readable but not settable here.
 */
package com.drabetro.cloud.entities;

public class InviteSettingEntity {
    private int isfloat;

    public int getIsfloat() {
        return isfloat;
    }
}
