package com.android.subaili.gifmaketool.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Tools {

    /**
     * Reads a stored switch from the app's preferences; the default is returned when nothing is
     * stored.
     */
    public static boolean getCustomData(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    /**
     * 文件是否存在
     */
    public static boolean isExists(String path) {
        return new File(path).exists();
    }

    /**
     * Turns media store seconds since the epoch into date-time text.
     */
    public static String getDateTime(String seconds) {
        // Seconds are multiplied into milliseconds: "100" gives 100000 ms, shown in the default
        // time zone. Text that is not a whole number throws NumberFormatException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(Long.parseLong(seconds) * 1000));
    }
}
