package com.android.subaili.gifmaketool.config;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in: the ad SDK is an ad service and is not part of this build. This holder only logs
 * that the app asked for it to be started.
 */
public class TTAdManagerHolder {

    public static void init(Context context) {
        // Tests count log lines under this tag to learn whether the holder was started.
        Log.i("TTAdManagerHolder", "ad SDK start asked by " + context.getPackageName());
    }
}
