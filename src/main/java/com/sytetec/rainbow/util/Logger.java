/*
 * Debug-level Android log lines; the one-argument form tags them Rainbow.
 */
package com.sytetec.rainbow.util;

import android.util.Log;

public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg) {
        log("Rainbow", msg);
    }
}
