/*
 * Logs an error under the given tag as prefix plus throwable text, with the stack trace attached.
 */
package com.util;

import android.util.Log;

public class LogUtil {
    public static void errorLogInfo(String prefix, String tag, Throwable e) {
        Log.e(tag, prefix + e, e);
    }
}
