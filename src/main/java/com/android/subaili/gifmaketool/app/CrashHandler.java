/*
 * Once init runs, the single shared instance becomes the process-wide default handler for uncaught
 * exceptions, keeping the context whose files folder gets the logs and the previous default. Each
 * crash writes time, thread name and stack trace to a file named by the current millisecond, then
 * goes to that previous handler, if any, even when writing failed.
 */
package com.android.subaili.gifmaketool.app;

import android.content.Context;

import com.android.subaili.gifmaketool.utils.Tools;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes each uncaught exception to a file in the app's files folder, then hands it to the
 * handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        long now = System.currentTimeMillis();
        File file = new File(mContext.getFilesDir(), "crash-" + now + ".log");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            // getDateTime takes whole seconds as text, so the millisecond clock is divided first,
            // e.g. 12345 ms becomes "12".
            writer.println(Tools.getDateTime(String.valueOf(now / 1000)));
            writer.println(thread.getName());
            ex.printStackTrace(writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
