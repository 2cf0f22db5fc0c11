// Stand-in for the comment service SDK (not served by any registry): loads a topic's comment count
// and submits comments over HTTP to the comment server given.
package com.sohu.cyan.android.sdk.http;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import cz.msebera.android.httpclient.Header;

public class CommentServiceClient {
    private static final AsyncHttpClient CLIENT = new AsyncHttpClient();

    public interface Callback {
        void onSuccess(TopicLoadResp resp);

        void onFailure(String msg);
    }

    public static void loadTopic(Context context, String server, long topicId, int page, int pageSize, Callback callback) {
        CLIENT.get(context, server + "comment/topic", new RequestParams("topic_id", topicId, "page", page, "pagesize", pageSize),
                handler(callback));
    }

    public static void submitComment(Context context, String server, long topicId, String content, Callback callback) {
        CLIENT.post(context, server + "comment/submit", new RequestParams("topic_id", topicId, "content", content), handler(callback));
    }

    private static TextHttpResponseHandler handler(final Callback callback) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                callback.onSuccess(new Gson().fromJson(body, TopicLoadResp.class));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                callback.onFailure(error.getMessage());
            }
        };
    }
}
