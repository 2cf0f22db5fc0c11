package com.cmstopcloud.librarys.utils;

import android.app.Activity;

public class AnimationUtil {

    /**
     * The transition of a screen change: 0 a screen opens, 1 a screen closes, any other value none.
     */
    public static void setAcitiityAnimation(Activity activity, int type) {
        if (type == 0) {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        } else if (type == 1) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
        }
    }
}
