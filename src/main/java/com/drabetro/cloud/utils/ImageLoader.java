package com.drabetro.cloud.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoader {

    /**
     * Shows the image at url with the options, and the default image while loading, for an empty
     * url and on failure.
     */
    public static void displayImage(Context context, String url, ImageView imageView, int defaultResId, DisplayImageOptions options) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView,
                new DisplayImageOptions.Builder().cloneFrom(options).showImageOnLoading(defaultResId)
                        .showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId).build());
    }
}
