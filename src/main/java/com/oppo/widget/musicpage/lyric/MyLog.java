/*
 * Provides the logging calls used by the lyric classes; every method body is empty, so these calls
 * produce no output.
 */
package com.oppo.widget.musicpage.lyric;

public class MyLog {
    public static final boolean isDebug = false;
    public static final boolean LOGV = false;
    public static void e(String tag, String msg) {
    }
    public static void e(String tag, String msg, Throwable e) {
    }

    public static void w(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void v(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }
}
