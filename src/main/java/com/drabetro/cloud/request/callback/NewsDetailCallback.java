/*
 * Receives a detail request's result: error text or the parsed entity.
 */
package com.drabetro.cloud.request.callback;

import com.drabetro.cloud.entities.NewsDetailEntity;

public interface NewsDetailCallback {
    void onFailure(String errorSr);

    void onSuccess(NewsDetailEntity entity);
}
