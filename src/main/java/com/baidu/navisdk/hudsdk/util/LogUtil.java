/*
 * Static logging helpers that do nothing unless LOGGABLE is set: e writes to Android's error log
 * under one fixed tag, and f appends a timestamped line to a text file on external storage. Both
 * prefix the message with the caller's tag, source file and line number. printCallStatck dumps the
 * current stack through e, one frame per entry.
 */
package com.baidu.navisdk.hudsdk.util;

import android.os.Environment;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {

    /**
     * Static boolean that defaults to false, so nothing is logged until a caller sets it.
     */
    public static boolean LOGGABLE;
    private static final String DEFAULT_TAG = "BNRemote";

    public static void e(String tag, String message) {
        if (LOGGABLE) {
            // Index 0 is this method, so index 1 is the frame of whoever called e, which supplies
            // the file and line shown.
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[1];

            message = makeLogDetailInfoString(tag, message, stackTraceElement);

            Log.e(DEFAULT_TAG, message);
        }
    }

    public static void f(String tag, String message) {
        if (LOGGABLE) {
            String sdCardDir = Environment.getExternalStorageDirectory().toString();
            sdCardDir = sdCardDir + "/HUDSDKLog.txt";

            SimpleDateFormat sDateFormat =
                    new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
            String fileDate = sDateFormat.format(new Date());
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[1];
            message = fileDate + " " + makeLogDetailInfoString(tag, message, stackTraceElement)
                    + "\r\n";
            // Append mode adds one timestamped line per call; the file is closed on failure too.
            try (FileWriter writer = new FileWriter(sdCardDir, true)) {
                writer.write(message);
                writer.flush();
            } catch (IOException e) {
                // Write failures are reported to logcat with an empty tag rather than thrown.
                e("", e.toString());
            }
        }
    }

    private static String makeLogDetailInfoString(String tag, String message,
            StackTraceElement stackTraceElement) {
        tag = "[" + tag + "]-" + stackTraceElement.getFileName()
                + "(" + stackTraceElement.getLineNumber()
                + "): ";
        message = tag + message;
        return message;
    }

    public static void printCallStatck() {
        Throwable stack = new Throwable();
        StackTraceElement[] elements = stack.getStackTrace();
        if (elements != null) {
            e("printCallStatck", "----start----");
            // Frame 0 is printCallStatck itself, so the dump begins here.
            for (int i = 0; i < elements.length; i++) {
                e("printCallStatck",
                        elements[i].getFileName() + "--" + elements[i].getClassName() + "--"
                                + elements[i].getMethodName() + "--"
                                + elements[i].getLineNumber());
            }
            e("printCallStatck", "----end----");
        }
    }
}
