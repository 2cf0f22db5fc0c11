package com.drabetro.cloud.base;

import android.content.Context;

import com.drabetro.cloud.entities.SplashStartEntity;

/**
 * The home template (1 sliding, 2 tab, 3 grid, 4 card) and the detail nav type (1, 2, 3) that the
 * stored start config chooses.
 */
public class TemplateManager {

    static SplashStartEntity.Config getConfig(Context context) {
        SplashStartEntity start = AppData.getInstance().getSplashStartEntity(context);
        return start == null ? null : start.getConfig();
    }

    public static int getTemplates(Context context) {
        SplashStartEntity.Config config = getConfig(context);
        return config == null ? 1 : config.getTemplate();
    }

    public static int getNavType(Context context) {
        SplashStartEntity.Config config = getConfig(context);
        return config == null || config.getNavtype() == 0 ? 2 : config.getNavtype();
    }
}
