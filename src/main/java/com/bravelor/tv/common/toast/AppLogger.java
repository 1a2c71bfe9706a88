/*
 * Three log entry points forward the message to LogUtils only while the static debugEnabled flag
 * is true. The flag starts false, so nothing is written until some code sets it. The tag argument
 * is never passed on. logInfo logs at the same debug level as logVerbose.
 */
package com.bravelor.tv.common.toast;

import android.text.TextUtils;

import com.bravelor.tv.util.LogUtils;

public class AppLogger {

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    public static boolean debugEnabled = false;

    public static void logVerbose(String tag, String message) {
        // Only the verbose path drops null or empty messages; the warning and info paths forward
        // them as given.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (debugEnabled) {
            LogUtils.debug(message);
        }
    }

    public static void logWarning(String tag,String message) {
        if (debugEnabled) {
            LogUtils.warn(message);
        }
    }

    public static void logInfo(String tag,String message){
        if (debugEnabled) {
            LogUtils.debug(message);
        }
    }
}
