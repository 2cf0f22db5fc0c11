/*
 * Checks whether the device has a connected network and keeps Serializable objects as files in the
 * app's private files folder, one file per key, with the key used as the file name.
 * loadDataFromLocate reads back what saveDataToLocate wrote under the same key. A null value or a
 * failed write leaves no file, so a later load returns null.
 */
package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AppUtil {

    public static boolean isNetworkAvailable(Context context) {
        // getActiveNetworkInfo gives null when no network is active, and the next line treats that
        // as offline.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The object stored under key, or null when there is none or it can't be read.
     */
    public static Object loadDataFromLocate(Context context, String key) {
        File file = new File(context.getFilesDir(), key);
        if (!file.exists()) {
            return null;
        }
        // Catches every Exception, including a stored class that can no longer be deserialized;
        // the try closes the stream either way.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stores the object under key; null removes it.
     */
    public static void saveDataToLocate(Context context, String key, Serializable data) {
        File file = new File(context.getFilesDir(), key);
        if (data == null) {
            file.delete();
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(data);
        } catch (Exception e) {
            // A failed write removes the partly written file, so a later load finds nothing.
            file.delete();
        }
    }
}
