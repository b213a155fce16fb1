/*
 * Robolectric tests of startup and crash logging: the application built from the manifest must be
 * a CrashApplication that gives itself to Bugly and installs CrashHandler as the default handler,
 * and the ad holder must start only when the stored ttad_switch preference is true, which is
 * detected by its single log line under the TTAdManagerHolder tag.
 */
package com.android.subaili.gifmaketool.app;

import android.app.Application;
import android.preference.PreferenceManager;

import com.tencent.bugly.Bugly;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashApplicationTest {

    @Test
    public void startInstallsCrashReportingAndHandlerButNoAdsByDefault() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CrashApplication);
        assertSame(app, Bugly.applicationContext);
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(ShadowLog.getLogsForTag("TTAdManagerHolder").isEmpty());
    }

    @Test
    public void storedAdSwitchStartsAdHolder() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ttad_switch", true).commit();
        // Calling onCreate again after storing the switch re-runs startup, so the preference is
        // read on this second pass.
        app.onCreate();
        assertEquals(1, ShadowLog.getLogsForTag("TTAdManagerHolder").size());
    }

    @Test
    public void uncaughtCrashIsWrittenToFileThenHandedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Throwable[] handedOn = new Throwable[1];
        // A recording handler is made the default before init, so init keeps it as the handler to
        // pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
        CrashHandler.getInstance().init(app);
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "worker");
        worker.start();
        // The uncaught exception is handled on the worker thread itself, so join waits until the
        // log is written and the exception is handed on.
        worker.join();

        assertTrue(handedOn[0] instanceof IllegalStateException);
        File[] logs = app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(log.contains("worker") && log.contains("IllegalStateException: boom")
                && log.contains("CrashApplicationTest"));
    }
}
