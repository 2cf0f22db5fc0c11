/*
 * Turns CMS API calls into rx subscriptions. Each public request builds its URL and form with
 * query and hands a Callable to subscribe; the Callable runs fetch and then data, which unwraps
 * the JSON envelope. Start data is also kept in shared preferences, so init must run before
 * requestStartCache or appStartData. requestStartTJ and requestIntegral fire a request without
 * taking a subscriber from the caller.
 */
package com.drabetro.ctmediacloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabetro.cloud.base.GlobalConfig;
import com.drabetro.cloud.entities.StartEntity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The CMS API client. Each request runs on rx's io scheduler and answers on the main thread with
 * the envelope's data parsed into the given class. Reads go to the API root (GlobalConfig.API_URL),
 * details to the CDN root (GlobalConfig.URL_CDN_DETAIL).
 */
public class CTMediaCloudRequest {
    /**
     * Preferences key of the last start data the server returned.
     */
    private static final String START_CACHE = "start_data";
    private static final Gson GSON = new Gson();
    /**
     * Created on first use by getInstance, which is synchronized so two threads cannot create two
     * instances.
     */
    private static CTMediaCloudRequest instance;
    private SharedPreferences cache;

    public static synchronized CTMediaCloudRequest getInstance() {
        if (instance == null) {
            instance = new CTMediaCloudRequest();
        }
        return instance;
    }

    public void init(Context context) {
        // Until this runs, cache is null and the start requests end in their subscriber's onError.
        cache = context.getSharedPreferences("cms_cache", Context.MODE_PRIVATE);
    }

    public void setCdn(String cdn) {
        // Writes the shared static root, so it changes the URL of every later detail request, such
        // as requestLiveVideoDetail.
        GlobalConfig.URL_CDN_DETAIL = cdn;
    }

    public <T> OpenCmsClient requestShareMenu(Class<T> cls, Subscriber<? super T> subscriber) {
        return get(GlobalConfig.API_URL + "menu", cls, subscriber);
    }

    /**
     * The server's start data; when the server does not answer, the copy last stored on the
     * device, marked local, and an error when there is none.
     */
    public OpenCmsClient requestStartCache(final Class<StartEntity> cls, Subscriber<? super StartEntity> subscriber) {
        return subscribe(new Callable<StartEntity>() {
            @Override
            public StartEntity call() throws Exception {
                try {
                    // Any IOException falls back to the stored copy: no connection, a status other
                    // than 200, or an envelope with state false. Malformed JSON throws an
                    // unchecked exception and reaches onError instead.
                    return start(cls);
                } catch (IOException e) {
                    // offline: the device's copy below
                }
                String json = cache.getString(START_CACHE, null);
                if (json == null) {
                    throw new IOException("no start data on the device");
                }
                StartEntity entity = GSON.fromJson(json, cls);
                // Only this path calls setLocaldata(true); start never does.
                entity.setLocaldata(true);
                return entity;
            }
        }, subscriber);
    }

    /**
     * Like requestStartCache without the fallback: a failed request reaches onError, and a
     * successful answer is still stored.
     */
    public OpenCmsClient appStartData(final Class<StartEntity> cls, Subscriber<? super StartEntity> subscriber) {
        return subscribe(new Callable<StartEntity>() {
            @Override
            public StartEntity call() throws Exception {
                return start(cls);
            }
        }, subscriber);
    }

    /**
     * The server's start data, also stored on the device.
     */
    private StartEntity start(Class<StartEntity> cls) throws IOException {
        JsonElement data = data(fetch(GlobalConfig.API_URL + "start", null));
        // Null data is not stored, so an answer without data keeps the earlier copy and returns
        // null.
        if (data != null) {
            cache.edit().putString(START_CACHE, data.toString()).apply();
        }
        return GSON.fromJson(data, cls);
    }

    public <T> OpenCmsClient requestInviteSetting(Class<T> cls, Subscriber<? super T> subscriber) {
        return get(GlobalConfig.API_URL + "invite/setting", cls, subscriber);
    }

    public <T> OpenCmsClient appInstallation(String province, String city, String district, String longitude, String latitude,
                                             Class<T> cls, Subscriber<? super T> subscriber) {
        return post(GlobalConfig.API_URL + "install", query("province", province, "city", city, "district", district,
                "longitude", longitude, "latitude", latitude), cls, subscriber);
    }

    public <T> OpenCmsClient requestLiveVideoDetail(String contentid, String siteid, Class<T> cls, Subscriber<? super T> subscriber) {
        // Detail reads use the CDN root that setCdn sets; every other request here uses the API
        // root.
        return get(GlobalConfig.URL_CDN_DETAIL + "live/detail?" + query("contentid", contentid, "siteid", siteid), cls, subscriber);
    }

    public <T> OpenCmsClient requestLivePosts(int liveid, Class<T> cls, Subscriber<? super T> subscriber) {
        return get(GlobalConfig.API_URL + "live/posts?" + query("liveid", liveid + ""), cls, subscriber);
    }

    public <T> OpenCmsClient requestLiveComments(int liveid, Class<T> cls, Subscriber<? super T> subscriber) {
        return get(GlobalConfig.API_URL + "live/comments?" + query("liveid", liveid + ""), cls, subscriber);
    }

    public <T> OpenCmsClient requestLiveRelated(int liveid, String siteid, Class<T> cls, Subscriber<? super T> subscriber) {
        return get(GlobalConfig.API_URL + "live/related?" + query("liveid", liveid + "", "siteid", siteid), cls, subscriber);
    }

    public <T> OpenCmsClient liveShare(String contentid, String liveid, String siteid, Class<T> cls, Subscriber<? super T> subscriber) {
        // Writes go as POST forms; reads put their query on the URL and are sent as GET.
        return post(GlobalConfig.API_URL + "live/share", query("contentid", contentid, "liveid", liveid, "siteid", siteid), cls, subscriber);
    }

    public <T> OpenCmsClient liveDigg(String siteid, String contentid, int liveid, String memberid, String postid,
                                      Class<T> cls, Subscriber<? super T> subscriber) {
        return post(GlobalConfig.API_URL + "live/digg", query("siteid", siteid, "contentid", contentid, "liveid", liveid + "",
                "memberid", memberid, "postid", postid), cls, subscriber);
    }

    public <T> OpenCmsClient liveReply(int liveid, String rtype, int rid, String memberid, String replyNick, String text,
                                       Class<T> cls, Subscriber<? super T> subscriber) {
        return post(GlobalConfig.API_URL + "live/reply", query("liveid", liveid + "", "rtype", rtype, "rid", rid + "",
                "memberid", memberid, "reply_nick", replyNick, "text", text), cls, subscriber);
    }

    public void requestIntegral(String memberid, String action) {
        // The integral request goes through requestStartTJ, so its answer and any error are
        // dropped.
        requestStartTJ(GlobalConfig.API_URL + "integral?" + query("memberid", memberid, "action", action));
    }

    /**
     * Hits a statistics URL; the answer is not read.
     */
    public void requestStartTJ(final String statUrl) {
        // There is no observeOn, so nothing comes back to the main thread, and the empty onError
        // drops any failure.
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return fetch(statUrl, null);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String s) {
            }
        });
    }

    /**
     * The data of an answer envelope parsed into cls; null data gives null, a refused request an
     * IOException with the server's message.
     */
    public static <T> T parse(String body, Class<T> cls) throws IOException {
        return GSON.fromJson(data(body), cls);
    }

    private static JsonElement data(String body) throws IOException {
        JsonObject envelope = JsonParser.parseString(body).getAsJsonObject();
        // A state of false becomes an IOException carrying the server's message, or the whole body
        // when there is no message, and subscribers receive it in onError.
        if (!envelope.get("state").getAsBoolean()) {
            throw new IOException(envelope.has("message") ? envelope.get("message").getAsString() : body);
        }
        JsonElement data = envelope.get("data");
        // A missing data field and an explicit JSON null both become null.
        return data == null || data.isJsonNull() ? null : data;
    }

    private <T> OpenCmsClient get(String url, Class<T> cls, Subscriber<? super T> subscriber) {
        // A null form makes fetch send a GET.
        return post(url, null, cls, subscriber);
    }

    private <T> OpenCmsClient post(final String url, final String form, final Class<T> cls, Subscriber<? super T> subscriber) {
        return subscribe(new Callable<T>() {
            @Override
            public T call() throws Exception {
                // Runs on the io thread; parse errors and IOExceptions thrown here reach the
                // subscriber's onError on the main thread.
                return parse(fetch(url, form), cls);
            }
        }, subscriber);
    }

    private <T> OpenCmsClient subscribe(Callable<T> call, Subscriber<? super T> subscriber) {
        // subscribeOn moves the call off the main thread and observeOn brings the result back; the
        // returned client wraps the subscription that subscribe returns.
        return new OpenCmsClient(Observable.fromCallable(call).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber));
    }

    /**
     * GET, or POST of the form when it is not null.
     */
    private static String fetch(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten seconds each for connecting and for reading; a timeout throws an IOException
            // like any other network failure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (form != null) {
                // Enabling output makes HttpURLConnection send a POST; the form goes out as UTF-8
                // url-encoded bytes.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            // Any status but 200, including other 2xx codes, throws with the status and URL, so
            // only a 200 body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads in 4096-byte chunks until the stream ends.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            // Disconnect runs on every path, including the thrown status error.
            connection.disconnect();
        }
    }

    private static String query(String... pairs) {
        // Takes name and value pairs, so the count must be even; names go in as given, values are
        // url-encoded, and null becomes empty. For example, query("liveid", "7", "siteid", null)
        // gives liveid=7&siteid=.
        StringBuilder query = new StringBuilder();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                query.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                        .append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always supported in Java, so this wrap of the checked exception is not
            // expected to run.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
