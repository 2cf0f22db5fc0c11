/*
 * Keeps one shared cache of start-up entities keyed by name, each backed by a file of the same key
 * through AppUtil. A getter looks in memory first and, on a miss, loads the file and remembers the
 * result. A setter writes both memory and file. cleanAllData empties only memory, so the next
 * getter reads back whatever the setters last stored on the device.
 */
package com.drabetro.cloud.base;

import android.content.Context;

import com.cmstopcloud.librarys.utils.AppUtil;
import com.drabetro.cloud.entities.IndicatorEntity;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.entities.SplashMenuEntity;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.entities.UpdateAppEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start data kept in memory and on the device; a getter reads the device copy once the
 * memory copy has been cleaned.
 */
public class AppData {
    private static AppData instance;
    private final Map<String, Object> values = new HashMap<>();

    public static synchronized AppData getInstance() {
        if (instance == null) {
            instance = new AppData();
        }
        return instance;
    }

    public void cleanAllData() {
        values.clear();
    }

    private Object get(String key, Context context) {
        // Uses containsKey rather than a null check, so a key with no file is remembered as null
        // and the disk is read only once until cleanAllData.
        if (!values.containsKey(key)) {
            values.put(key, AppUtil.loadDataFromLocate(context, key));
        }
        return values.get(key);
    }

    private void set(String key, Serializable value, Context context) {
        // A null value is kept in memory and its file is removed, so the getters return null from
        // then on.
        values.put(key, value);
        AppUtil.saveDataToLocate(context, key, value);
    }

    public SplashStartEntity getSplashStartEntity(Context context) {
        return (SplashStartEntity) get("splash_start", context);
    }

    public void setSplashStartEntity(SplashStartEntity entity, Context context) {
        set("splash_start", entity, context);
    }

    public SplashMenuEntity getSplashMenuEntity(Context context) {
        return (SplashMenuEntity) get("splash_menu", context);
    }

    public void setSplashMenuEntity(SplashMenuEntity entity, Context context) {
        set("splash_menu", entity, context);
    }

    public UpdateAppEntity getUpdateAppEntity(Context context) {
        return (UpdateAppEntity) get("update_app", context);
    }

    public void setUpdateAppEntity(UpdateAppEntity entity, Context context) {
        set("update_app", entity, context);
    }

    @SuppressWarnings("unchecked")
    public List<MenuEntity> getStartAppsEntity(Context context) {
        // The cast relies on the file under this key having been written by setStartAppsEntity.
        return (List<MenuEntity>) get("start_apps", context);
    }

    public void setStartAppsEntity(List<MenuEntity> apps, Context context) {
        set("start_apps", apps == null ? null : new ArrayList<>(apps), context);
    }

    public IndicatorEntity getSubEntity(Context context) {
        return (IndicatorEntity) get("sub_menu", context);
    }

    public void setSubEntity(IndicatorEntity entity, Context context) {
        set("sub_menu", entity, context);
    }
}
