package com.drabetro.ctmediacloud;

import rx.Subscription;

/**
 * The handle of one request; after cancel no callback follows.
 */
public class OpenCmsClient {
    private final Subscription subscription;

    public OpenCmsClient(Subscription subscription) {
        this.subscription = subscription;
    }

    public void cancel() {
        subscription.unsubscribe();
    }
}
