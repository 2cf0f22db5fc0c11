/*
 * Wraps one content id from the readed table; it cannot be changed once built.
 */
package com.drabetro.cloud.entities;

/**
 * One read record.
 */
public class NewReadedItem {
    private String contentid;

    public NewReadedItem(String contentid) {
        this.contentid = contentid;
    }

    public String getContentid() {
        return contentid;
    }
}
