/*
 * Keeps favourite flags and like maps in the private preferences file "favorite". Each key joins
 * site, member and content ids with underscores. A like map adds the live id and is stored as
 * JSON. For example, site "1", member "7" and content "42" give the favourite key "1_7_42", and
 * live 3 gives the likes key "1_7_42_3".
 */
package com.drabetro.cloud.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.drabetro.cloud.activities.DetailLiveActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Favourite and like states, per site, member and content.
 */
public class FavoriteUtils {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("favorite", Context.MODE_PRIVATE);
    }

    /**
     * Answers on handler with message DetailLiveActivity.LIKE_OK, obj the Boolean state.
     */
    public static void loadFavoriteState(Context context, String siteid, String memberId, String contentid, Handler handler) {
        // A content with no saved key reads as false. The answer goes through the handler's queue
        // rather than being returned.
        handler.obtainMessage(DetailLiveActivity.LIKE_OK, preferences(context).getBoolean(siteid + "_" + memberId + "_" + contentid, false)).sendToTarget();
    }

    public static void saveFavoriteState(Context context, String siteid, String memberId, String contentid, boolean favorite) {
        preferences(context).edit().putBoolean(siteid + "_" + memberId + "_" + contentid, favorite).apply();
    }

    public static void saveLikesMap(Context context, String siteid, String memberId, String contentid, int liveId,
                                    HashMap<Integer, Boolean> likes) {
        // Gson writes the Integer keys as JSON strings, so {3=true} is stored as {"3":true}.
        preferences(context).edit().putString(siteid + "_" + memberId + "_" + contentid + "_" + liveId, new Gson().toJson(likes)).apply();
    }

    /**
     * The liked post ids saved by saveLikesMap, or null.
     */
    public static HashMap<Integer, Boolean> loadLikesMap(Context context, String siteid, String memberId, String contentid, int liveId) {
        String json = preferences(context).getString(siteid + "_" + memberId + "_" + contentid + "_" + liveId, null);
        // The anonymous TypeToken subclass keeps the generic type, so the keys parse back as
        // Integer rather than String.
        return new Gson().fromJson(json, new TypeToken<HashMap<Integer, Boolean>>() {
        }.getType());
    }
}
