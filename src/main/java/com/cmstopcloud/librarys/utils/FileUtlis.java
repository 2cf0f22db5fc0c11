package com.cmstopcloud.librarys.utils;

import android.content.Context;

import java.io.File;

public class FileUtlis {

    /**
     * Creates the app's folders for downloaded images and audio.
     */
    public static void initFile(Context context) {
        new File(context.getExternalFilesDir(null), "images").mkdirs();
        new File(context.getExternalFilesDir(null), "audio").mkdirs();
    }
}
