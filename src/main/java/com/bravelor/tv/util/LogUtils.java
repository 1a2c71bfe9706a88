/*
 * Logs debug and warning messages under one fixed tag. debug accepts any object, and a null
 * message prints as "null".
 */
package com.bravelor.tv.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "TV";

    public static void debug(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
