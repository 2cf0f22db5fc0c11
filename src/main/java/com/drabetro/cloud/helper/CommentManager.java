/*
 * Loads one page of a topic's comments from the comment service at the app's API URL and hands the
 * result to a CommentLoadCallback. The isFirst flag is never sent; it is captured and passed back
 * unchanged with the response.
 */
package com.drabetro.cloud.helper;

import android.content.Context;

import com.drabetro.cloud.base.GlobalConfig;
import com.sohu.cyan.android.sdk.http.CommentServiceClient;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

/**
 * Comments of a topic, from the comment service.
 */
public class CommentManager {

    /**
     * Exactly one of the two methods is called per load, with the service's response or its error
     * text.
     */
    public interface CommentLoadCallback {
        void onLoaded(boolean isFirst, TopicLoadResp data);

        void onFailure(String errStr);
    }

    public static void loadComments(Context context, final boolean isFirst, int topicId, String contentId, int page, int pageSize,
                                    int appid, final CommentLoadCallback callback) {
        CommentServiceClient.loadTopic(context, GlobalConfig.API_URL, topicId, page, pageSize, new CommentServiceClient.Callback() {
            @Override
            public void onSuccess(TopicLoadResp resp) {
                // Hands back isFirst as the caller passed it, so a first page and a later page
                // reach the same callback.
                callback.onLoaded(isFirst, resp);
            }

            @Override
            public void onFailure(String msg) {
                callback.onFailure(msg);
            }
        });
    }
}
