package com.drabetro.cloud.base;

public class AppConfig {
    /**
     * Preference key: true until the first install report has been sent.
     */
    public static final String TJ_FIRST = "tj_first";
}
