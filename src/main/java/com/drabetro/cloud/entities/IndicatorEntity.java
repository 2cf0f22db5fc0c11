package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The share menu: recommended entries and the menu groups.
 */
public class IndicatorEntity implements Serializable {
    private List<MenuChildEntity> recommend;
    private List<MenuEntity> list;

    public List<MenuChildEntity> getRecommend() {
        return recommend;
    }

    public List<MenuEntity> getList() {
        return list;
    }
}
