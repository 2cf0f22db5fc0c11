/*
 * Pairs a list of NewItem with an index into it. Both can be set, so a screen can point position
 * at the tapped row before passing the whole object on as a Serializable.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A list of items and the position opened in it.
 */
public class NewsItemEntity implements Serializable {
    private int position;
    private List<NewItem> lists;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<NewItem> getLists() {
        return lists;
    }

    public void setLists(List<NewItem> lists) {
        this.lists = lists;
    }
}
