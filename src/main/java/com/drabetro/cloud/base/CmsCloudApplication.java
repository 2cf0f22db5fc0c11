/*
 * Sets up process-wide services in onCreate: the image loader and the CMS request client are
 * initialised before any screen can use them. The app object also holds a list of read content ids
 * that screens can read or replace.
 */
package com.drabetro.cloud.base;

import android.app.Application;

import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class CmsCloudApplication extends Application {
    // content ids of every item read on this device
    private List<String> allReadStrings = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        CTMediaCloudRequest.getInstance().init(this);
    }

    public List<String> getAllReadStrings() {
        return allReadStrings;
    }

    public void setAllReadStrings(List<String> allReadStrings) {
        // Replaces the reference itself; anyone holding the old list keeps the old list.
        this.allReadStrings = allReadStrings;
    }
}
