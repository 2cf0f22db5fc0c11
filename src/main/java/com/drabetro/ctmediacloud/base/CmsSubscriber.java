package com.drabetro.ctmediacloud.base;

import android.content.Context;

import rx.Subscriber;

/**
 * Receives one answer of the CMS client on the main thread: the parsed data, or the error message.
 */
public abstract class CmsSubscriber extends Subscriber<Object> {
    protected final Context context;

    public CmsSubscriber(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(Object data);

    public abstract void onFailure(String msg);

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e.getMessage());
    }

    @Override
    public void onNext(Object data) {
        onSuccess(data);
    }
}
