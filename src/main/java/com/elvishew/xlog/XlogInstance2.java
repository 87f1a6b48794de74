/*
 * Keeps one logger that writes play events to a fixed-name file in the connect log's folder on
 * external storage. It also installs a default uncaught-exception handler that appends a
 * millisecond timestamp, the thread name and the stack trace to a second file there. getInstance
 * creates the single instance lazily. init must run before i writes anything, because i drops
 * messages while the logger is null or while AssembleConstants.sOpenXLog is false. The crash
 * handler passes each exception on to whatever default handler was installed before it.
 */
package com.elvishew.xlog;

import android.os.Environment;

import com.elvishew.xlog.flattener.ClassicFlattener;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;
import com.seltetra.config.AssembleConstants;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The play log (TubiCastActions.txt) and the crash log (TubiCastCrash.txt), beside XlogInstance's
 * connect log in the same folder.
 */
public class XlogInstance2 {
    private static XlogInstance2 sInstance;
    static final String sActionsFileName = "TubiCastActions.txt";
    static final String sCrashFileName = "TubiCastCrash.txt";
    private Logger mLogger;

    public static synchronized XlogInstance2 getInstance() {
        if (sInstance == null) {
            sInstance = new XlogInstance2();
        }
        return sInstance;
    }

    /**
     * Opens the play log and writes uncaught exceptions to the crash log before the default handler
     * runs. Runs once.
     */
    public synchronized void init() {
        // A second call returns here, so the crash handler is never wrapped around itself.
        if (mLogger != null) return;
        mLogger = XLog.tag("XlogInstance2").printers(new FilePrinter.Builder(getLogDir())
                .fileNameGenerator(new ChangelessFileNameGenerator(sActionsFileName))
                .flattener(new ClassicFlattener())
                .build()).build();
        // Captured before replacing it, so a crash still reaches the earlier handler after being
        // written.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // Try-with-resources closes the file before the earlier handler runs; an
                // IOException is dropped so the chain still continues.
                try (PrintWriter writer = new PrintWriter(new FileWriter(getCrashFilePath(), true))) {
                    writer.println(System.currentTimeMillis() + " " + t.getName());
                    e.printStackTrace(writer);
                } catch (IOException ignored) {
                }
                // May be null when no default handler was set, in which case the crash is only
                // written to the file.
                if (previous != null) previous.uncaughtException(t, e);
            }
        });
    }

    public static void i(String msg) {
        XlogInstance2 instance = getInstance();
        // Both conditions are checked on every call; a message sent before init or while logging
        // is off is lost, not queued.
        if (AssembleConstants.sOpenXLog && instance.mLogger != null)
            instance.mLogger.i(msg + "\n");
    }

    public static void i_video_name(String msg) {
        i("video_name: " + msg);
    }

    private static String getLogDir() {
        // The File's path string is concatenated, giving a plain path without a trailing slash.
        return Environment.getExternalStorageDirectory() + "/" + XlogInstance.sDirName;
    }

    public String getLogFilePath() {
        return getLogDir() + "/" + sActionsFileName;
    }

    public String getCrashFilePath() {
        return getLogDir() + "/" + sCrashFileName;
    }
}
