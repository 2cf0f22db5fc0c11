package com.drabetro.cloud.base;

/**
 * Server addresses. The splash screen sets the CDN, statistics and wap roots from the start data.
 */
public class GlobalConfig {
    /**
     * The CMS API root.
     */
    public static String API_URL = "http://api.news.example/v2/";
    /**
     * The CDN root that detail requests go to.
     */
    public static String URL_CDN_DETAIL = "http://m.api.portal.example/v2/";
    public static String URL_TJ = "";
    public static String COMMON_URL = "";
}
