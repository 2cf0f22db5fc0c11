/*
 * A menu group holding its child entries; it is Serializable, so a group can be passed whole.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

public class MenuEntity implements Serializable {
    private List<MenuChildEntity> children;

    public List<MenuChildEntity> getChildren() {
        return children;
    }
}
