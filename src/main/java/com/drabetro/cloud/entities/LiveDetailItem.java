/*
 * A read-only description of one live as the server sends it. It has only getters, so instances
 * are filled from data and not edited here. Besides the status it carries share, statistics and
 * related-content fields and two media lists. Counters such as pv, share and digg default to 0 and
 * strings to null when the data omits them.
 */
package com.drabetro.cloud.entities;

import java.util.List;

/**
 * A live: status 1 not started, 2 paused, 3 live streams, 4 ended, 5 videos on demand.
 */
public class LiveDetailItem {
    private int status;
    private String title;
    private String shareurl;
    private String desc;
    private String thumb;
    private int liveid;
    private String contentid;
    private String staturl;
    private int pv;
    private int share;
    private int digg;
    private boolean hasrelated;
    private String related;
    private String starttimeformat;
    private int barrage;
    /**
     * Both lists hold LiveCommonEntity addresses; which one applies depends on status, and either
     * may be null.
     */
    private List<LiveCommonEntity> stream;
    private List<LiveCommonEntity> video;

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getShareurl() {
        return shareurl;
    }

    public String getDesc() {
        return desc;
    }

    public String getThumb() {
        return thumb;
    }

    public int getLiveid() {
        return liveid;
    }

    public String getContentid() {
        return contentid;
    }

    public String getStaturl() {
        return staturl;
    }

    public int getPv() {
        return pv;
    }

    public int getShare() {
        return share;
    }

    public int getDigg() {
        return digg;
    }

    public boolean isHasrelated() {
        return hasrelated;
    }

    public String getRelated() {
        return related;
    }

    public String getStarttimeformat() {
        return starttimeformat;
    }

    public int getBarrage() {
        return barrage;
    }

    public List<LiveCommonEntity> getStream() {
        return stream;
    }

    public List<LiveCommonEntity> getVideo() {
        return video;
    }
}
