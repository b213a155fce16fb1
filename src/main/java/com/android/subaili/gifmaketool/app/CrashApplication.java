/*
 * Runs once when the process starts. It initializes the Bugly crash reporter and then the local
 * crash handler. It starts the ad manager only when the stored "ttad_switch" setting is true,
 * which defaults to false.
 */
package com.android.subaili.gifmaketool.app;

import android.app.Application;
import android.content.Context;

import com.android.subaili.gifmaketool.config.TTAdManagerHolder;
import com.android.subaili.gifmaketool.utils.Tools;
import com.tencent.bugly.Bugly;

public class CrashApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        Bugly.init(context, "YOUR_BUGLY_APP_ID", false);
        CrashHandler.getInstance().init(context);
        if (Tools.getCustomData(context, "ttad_switch", false)) {
            TTAdManagerHolder.init(context);
        }
    }
}
