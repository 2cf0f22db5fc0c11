package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The home menu taken from the start data.
 */
public class SplashMenuEntity implements Serializable {
    private List<MenuEntity> menu;

    public SplashMenuEntity(List<MenuEntity> menu) {
        this.menu = menu;
    }
}
