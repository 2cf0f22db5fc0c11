package com.drabetro.cloud.entities;

import java.util.List;

/**
 * One page of live posts or chat comments; top holds the posts pinned in the top zone.
 */
public class LiveMetaListEntity {
    private List<LiveMetaDataEntity> top;
    private List<LiveMetaDataEntity> lists;

    public List<LiveMetaDataEntity> getTop() {
        return top;
    }

    public List<LiveMetaDataEntity> getLists() {
        return lists;
    }
}
