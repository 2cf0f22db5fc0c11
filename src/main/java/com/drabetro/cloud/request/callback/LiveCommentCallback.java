/*
 * Receives a live like's result: error text or the parsed entity.
 */
package com.drabetro.cloud.request.callback;

import com.drabetro.cloud.entities.LiveCommonEntity;

public interface LiveCommentCallback {
    void onFailure(String errorSr);

    void onSuccess(LiveCommonEntity object);
}
