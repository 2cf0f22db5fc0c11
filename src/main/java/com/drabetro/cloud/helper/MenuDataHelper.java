/*
 * Keeps one process-wide instance that holds an application context and the indicator and splash
 * menu entities handed to it. Only setters appear here, and each one simply replaces the stored
 * value.
 */
package com.drabetro.cloud.helper;

import android.content.Context;

import com.drabetro.cloud.entities.IndicatorEntity;
import com.drabetro.cloud.entities.SplashMenuEntity;

/**
 * The menus of this run, for the home screens.
 */
public class MenuDataHelper {
    private static MenuDataHelper instance;
    private Context context;
    private IndicatorEntity indicatorEntity;
    private SplashMenuEntity splashMenuEntity;

    /**
     * The instance is created lazily on the first call and is shared by every caller after that.
     */
    public static synchronized MenuDataHelper getInstance() {
        if (instance == null) {
            instance = new MenuDataHelper();
        }
        return instance;
    }

    public void setContext(Context context) {
        // Storing the application context stops the long-lived singleton from holding on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public void setIndicatorEntity(IndicatorEntity indicatorEntity) {
        this.indicatorEntity = indicatorEntity;
    }

    public void setSplashMenuEntity(SplashMenuEntity splashMenuEntity) {
        this.splashMenuEntity = splashMenuEntity;
    }
}
