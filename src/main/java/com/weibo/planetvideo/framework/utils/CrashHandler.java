package com.weibo.planetvideo.framework.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Installed as the default handler: writes a crash report, then hands the exception to the handler
 * it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Context appContext;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(Context context) {
        // Keeps the application context so the singleton does not hold an Activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used.
     */
    public static synchronized CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context);
        }
        return instance;
    }

    public void init() {
        // Call this once: a second call would capture this handler as the previous one, and the
        // final delegation would then call itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringBuilder logBuilder = new StringBuilder();

        ByteArrayOutputStream byteArrayOutputStream = null;
        PrintStream printStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            printStream = new PrintStream(byteArrayOutputStream);
            ex.printStackTrace(printStream);
            // The snapshot is taken here; printStackTrace already includes the "Caused by"
            // sections.
            byte[] arrStackTrace = byteArrayOutputStream.toByteArray();
            Throwable exCause = ex.getCause();
            while (exCause != null) {
                exCause.printStackTrace(printStream);
                exCause = exCause.getCause();
            }
            // Report layout: time, thread name and id on one line, then version info, then the
            // trace.
            logBuilder.append("Exception time:" + dateFormat.format(new Date()) + " Thread Name:"
                    + thread.getName() + " Thread id:" + thread.getId() + "\n")
                    .append(getVersionInfo(appContext) + "\n").append(new String(arrStackTrace) + "\n");

            writeLog(logBuilder.toString());
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        } finally {
            try {
                if (printStream != null) {
                    printStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }

        // Delegation always happens, even if building or writing the report failed, so the
        // platform's crash behaviour is kept.
        defaultHandler.uncaughtException(thread, ex);
    }

    private void writeLog(final String stacktrace) {
        // Without mounted external storage, nothing is written.
        if (!FileUtils2.isSdCardMounted()) {
            return;
        }

        File crashPathDir = appContext.getExternalFilesDir("crash");
        // The file name embeds the timestamp in yyyy-MM-dd_HH-mm-ss form, without spaces or
        // colons, so crashes in the same second share a file.
        final File crashFile = new File(crashPathDir, "/crash_"
                + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".log");
        // The write runs on the calling thread and completes before uncaughtException goes on to
        // the previous handler.
        new Runnable() {
            @Override
            public void run() {
                FileWriter fileWriter = null;
                try {
                    // 日志文件500k
                    if (crashFile.exists() && crashFile.length() > 500 * 1024) {
                        crashFile.delete();
                    }
                    if (!crashFile.exists()) {
                        File parent = crashFile.getParentFile();
                        if (parent != null) {
                            parent.mkdirs();
                        }
                        crashFile.createNewFile();
                    }
                    fileWriter = new FileWriter(crashFile, true);
                    fileWriter.write(stacktrace);
                    fileWriter.flush();
                } catch (IOException e) {
                    LogUtils.printStackTrace(e);
                } catch (OutOfMemoryError e) {
                    LogUtils.printStackTrace(e);
                } finally {
                    if (fileWriter != null) {
                        try {
                            fileWriter.close();
                        } catch (IOException e) {
                            LogUtils.printStackTrace(e);
                        }
                    }
                }
            }
        }.run();
    }

    /**
     * Produces "version<name>,<code>,<user agent>"; if the package lookup fails, only the user
     * agent remains.
     */
    public String getVersionInfo(Context ctx) {
        StringBuilder builder = new StringBuilder();

        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            builder.append("version");
            builder.append(packageInfo.versionName);
            builder.append(",");
            builder.append(packageInfo.versionCode);
            builder.append(",");
        } catch (Exception e) {
        }

        // Uses appContext, not ctx.
        builder.append(DeviceUtils.getUserAgent(appContext));
        return builder.toString();
    }

}
