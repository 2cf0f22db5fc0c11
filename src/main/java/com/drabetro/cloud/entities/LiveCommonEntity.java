/*
 * Read-only holder for fields filled from server data. Only getters exist, so nothing here sets
 * the values. A field the answer leaves out stays null, or 0 for duration, so callers should check
 * the fields they need before use.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * A media address (stream, video, image, audio) or the answer of a live action (staturl).
 */
public class LiveCommonEntity implements Serializable {
    private String m3u8;
    private String video;
    private String image;
    private String thumb;
    private String title;
    private String staturl;
    private String url;
    private int duration;

    public String getM3u8() {
        return m3u8;
    }

    public String getVideo() {
        return video;
    }

    public String getImage() {
        return image;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getStaturl() {
        return staturl;
    }

    public String getUrl() {
        return url;
    }

    public int getDuration() {
        return duration;
    }
}
