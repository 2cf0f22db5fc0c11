package com.drabetro.cloud.helper;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.drabetro.cloud.database.ReadRecordManager;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.views.NewsDetailBottomViewNew;

import java.util.Arrays;
import java.util.List;

/**
 * Links in a detail page that ask the app for an action:
 * app://more (1, more menu), app://favorite (2), app://font (3, font size), app://comment (4),
 * app://live/CONTENTID (5, opens a live), app://audio/CONTENTID (6, opens an audio item).
 */
public class NewsActionHandler {
    private static final List<String> ACTIONS = Arrays.asList("more", "favorite", "font", "comment", "live", "audio");

    public interface NewsActionCallback {
        void onAction(int type, String contentId);
    }

    /**
     * A loaded page counts the item as read.
     */
    public static void onPageLoaded(Activity activity, NewItem item, WebView webView, NewsDetailBottomViewNew bottomView) {
        ReadRecordManager.addReadedItem(activity, item.getContentid());
    }

    public static void handleUrl(Activity activity, NewItem item, String url, NewsActionCallback callback) {
        Uri uri = Uri.parse(url);
        int type = ACTIONS.indexOf(uri.getHost()) + 1;
        if ("app".equals(uri.getScheme()) && type > 0) {
            callback.onAction(type, uri.getLastPathSegment());
        }
    }
}
