/*
 * A tree of read-only holders mirroring the start part of the start data. At the top are
 * supersetting, config and launch. Config holds cdn and domain, and launch holds one ad plus a
 * poster list of the same Ad type. Every level is Serializable, so the whole tree can be stored
 * and read back as one object. Any branch can be null when the data omits it, so readers walk it
 * with null checks.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The start part of the start data: settings, server config and the launch posters.
 */
public class SplashStartEntity implements Serializable {
    private SuperSetting supersetting;
    private Config config;
    private Launch launch;

    public SuperSetting getSupersetting() {
        return supersetting;
    }

    public Config getConfig() {
        return config;
    }

    public Launch getLaunch() {
        return launch;
    }

    /**
     * Holds noOutnet as the String given in the data.
     */
    public static class SuperSetting implements Serializable {
        private String noOutnet;

        public String getNoOutnet() {
            return noOutnet;
        }
    }

    /**
     * template and navtype read as 0 when the data omits them, so callers map 0 or a missing
     * config to defaults. For example, TemplateManager turns navtype 0 into 2 and a missing config
     * into template 1.
     */
    public static class Config implements Serializable {
        private int template;
        private int navtype;
        private List<Integer> switches;
        private Cdn cdn;
        private Domain domain;

        public int getTemplate() {
            return template;
        }

        public int getNavtype() {
            return navtype;
        }

        public List<Integer> getSwitches() {
            return switches;
        }

        public Cdn getCdn() {
            return cdn;
        }

        public Domain getDomain() {
            return domain;
        }
    }

    /**
     * Carries the CDN gateway address as a String, null when absent.
     */
    public static class Cdn implements Serializable {
        private String gateway;

        public String getGateway() {
            return gateway;
        }
    }

    /**
     * Carries the wap address as a String, null when absent.
     */
    public static class Domain implements Serializable {
        private String wapurl;

        public String getWapurl() {
            return wapurl;
        }
    }

    public static class Launch implements Serializable {
        private Ad ad;
        private List<Ad> poster;

        public Ad getAd() {
            return ad;
        }

        public List<Ad> getPoster() {
            return poster;
        }

        /**
         * One launch picture, used both for the single ad and for each poster entry. When absent,
         * time, poster_id, is_skip, contentid and appid stay 0 and state stays false.
         */
        public static class Ad implements Serializable {
            private boolean state;
            private String image;
            private int time;
            private int poster_id;
            private int is_skip;
            private String url;
            private int contentid;
            private int appid;
            private String title;

            public boolean isState() {
                return state;
            }

            public String getImage() {
                return image;
            }

            public int getTime() {
                return time;
            }

            public int getPoster_id() {
                return poster_id;
            }

            public int getIs_skip() {
                return is_skip;
            }

            public String getUrl() {
                return url;
            }

            public int getContentid() {
                return contentid;
            }

            public int getAppid() {
                return appid;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
