/*
 * Sends the audio and live requests of the player screens with android-async-http. The single
 * instance shares one client for stat pings and live likes. An audio detail request gets its own
 * client, which is returned so the caller can cancel just that request. JsonHandler turns a text
 * response into an entity through CTMediaCloudRequest.parse and routes both parse errors and HTTP
 * failures to onError. Each caller's callback therefore sees exactly one of onSuccess and
 * onFailure.
 */
package com.drabetro.cloud.request;

import android.content.Context;

import com.drabetro.cloud.base.GlobalConfig;
import com.drabetro.cloud.entities.LiveCommonEntity;
import com.drabetro.cloud.entities.NewsDetailEntity;
import com.drabetro.cloud.request.callback.LiveCommentCallback;
import com.drabetro.cloud.request.callback.NewsDetailCallback;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.IOException;

import cz.msebera.android.httpclient.Header;

/**
 * Requests of the audio and live post screens, answered on the calling thread.
 */
public class AudioPlayerManager {
    private static AudioPlayerManager instance;
    /**
     * Shared by requestStatUrl and diggLivePost; the audio detail request does not use it.
     */
    private final AsyncHttpClient client = new AsyncHttpClient();

    public static synchronized AudioPlayerManager getInstance() {
        if (instance == null) {
            instance = new AudioPlayerManager();
        }
        return instance;
    }

    /**
     * Loads an audio detail from the CDN root; the client returned cancels it.
     */
    public AsyncHttpClient requestAudioDetail(Context context, String contentid, String siteid, final NewsDetailCallback callback) {
        // A fresh client per detail request means cancelling it leaves other requests of the
        // shared client running.
        AsyncHttpClient detailClient = new AsyncHttpClient();
        // This is a GET to URL_CDN_DETAIL + "audio/detail", with contentid and siteid added as
        // query parameters.
        detailClient.get(context, GlobalConfig.URL_CDN_DETAIL + "audio/detail", new RequestParams("contentid", contentid, "siteid", siteid),
                new JsonHandler<NewsDetailEntity>(NewsDetailEntity.class) {
                    @Override
                    void onResult(NewsDetailEntity entity) {
                        callback.onSuccess(entity);
                    }

                    @Override
                    void onError(String message) {
                        callback.onFailure(message);
                    }
                });
        return detailClient;
    }

    public void requestStatUrl(Context context, RequestParams params, String url) {
        // The response is discarded, so neither success nor failure of the stat ping reaches the
        // caller.
        client.get(context, url, params, new BlackholeHttpResponseHandler());
    }

    /**
     * Likes one post of a live.
     */
    public void diggLivePost(Context context, String siteId, String contentId, int liveId, String memberId, String postId,
                             final LiveCommentCallback callback) {
        // This posts a form with siteid, contentid, liveid, memberid and postid to API_URL +
        // "live/digg".
        client.post(context, GlobalConfig.API_URL + "live/digg", new RequestParams("siteid", siteId, "contentid", contentId,
                "liveid", liveId, "memberid", memberId, "postid", postId), new JsonHandler<LiveCommonEntity>(LiveCommonEntity.class) {
            @Override
            void onResult(LiveCommonEntity entity) {
                callback.onSuccess(entity);
            }

            @Override
            void onError(String message) {
                callback.onFailure(message);
            }
        });
    }

    /**
     * Hands on the data of a CMS answer, or the error.
     */
    private abstract static class JsonHandler<T> extends TextHttpResponseHandler {
        /**
         * The class the response body is parsed into.
         */
        private final Class<T> cls;

        JsonHandler(Class<T> cls) {
            this.cls = cls;
        }

        abstract void onResult(T entity);

        abstract void onError(String message);

        @Override
        public void onSuccess(int statusCode, Header[] headers, String body) {
            T entity;
            try {
                // A body that cannot be parsed ends in onError, and the return keeps onResult from
                // running with no entity.
                entity = CTMediaCloudRequest.parse(body, cls);
            } catch (IOException e) {
                onError(e.getMessage());
                return;
            }
            onResult(entity);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
            // The caller gets the Throwable's message, not the status code or body.
            onError(error.getMessage());
        }
    }
}
