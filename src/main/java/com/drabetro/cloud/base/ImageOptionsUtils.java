package com.drabetro.cloud.base;

import com.drabetro.shaoxing.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptionsUtils {

    /**
     * Options for list images; type 2 is the big picture style, the others the small one.
     */
    public static DisplayImageOptions getListOptions(int type) {
        int placeholder = type == 2 ? R.drawable.loading_big_default_bg : R.drawable.icon_comment;
        return new DisplayImageOptions.Builder().showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisk(true).build();
    }

    public static DisplayImageOptions getNoDiskCacheOption() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).build();
    }
}
