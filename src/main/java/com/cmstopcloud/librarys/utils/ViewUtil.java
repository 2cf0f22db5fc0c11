/*
 * Slides views in from the top and out to the top with a short translate animation, and sets a
 * view's layout size. The slide offsets are fractions of the view's own height, so -1 means one
 * full height above its place.
 */
package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

public class ViewUtil {

    /**
     * Slides the view up out of sight and hides it.
     */
    public static void LeaveFromTop(Context context, View view) {
        view.startAnimation(slide(0, -1));
        view.setVisibility(View.GONE);
    }

    /**
     * Shows the view sliding down from the top.
     */
    public static void EntryFromTop(Context context, View view) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(slide(-1, 0));
    }

    private static TranslateAnimation slide(float fromY, float toY) {
        // RELATIVE_TO_SELF scales the values by the view's size: going from -1 to 0 on a 100 px
        // tall view moves it from 100 px above its place down to its place, while X stays at 0.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, fromY, TranslateAnimation.RELATIVE_TO_SELF, toY);
        // Each slide lasts 300 ms.
        animation.setDuration(300);
        return animation;
    }

    public static void setLayoutParams(View view, int width, int height) {
        // The view must already have layout params, from a parent or an earlier set, because they
        // are changed in place and handed back so that the new size takes effect.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
