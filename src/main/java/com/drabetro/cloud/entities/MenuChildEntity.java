/*
 * One menu entry keyed by menuid. Its use flag and recommend mark can be changed in place after
 * loading. It is Serializable, so it can travel in a Bundle or Intent.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

public class MenuChildEntity implements Serializable {
    private int menuid;
    private int isuse;
    private boolean recommend;

    public int getMenuid() {
        return menuid;
    }

    public void setMenuid(int menuid) {
        this.menuid = menuid;
    }

    public void setIsuse(int isuse) {
        this.isuse = isuse;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }
}
