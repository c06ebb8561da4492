/*
 * Static wrappers around android.util.Log that prefix every tag with a fixed string. The verbose,
 * debug, info and warn methods write only when one system property flag is true; error messages
 * are always written.
 */
package com.oppo.music.utils;

import android.os.SystemProperties;
import android.util.Log;

public final class MyLog{
	private static final String TAG = "MusicJar+";
	private static final boolean LOGD = true;
    private static final boolean LOGE = true;
    private static final boolean LOGI = true;
    private static final boolean LOGV = true;
    private static final boolean LOGW = true;
    
    /**
     * Read once when the class loads, so changing the property later has no effect until the
     * process restarts; the default is false.
     */
    private static final boolean bLog = SystemProperties.getBoolean("persist.sys.assert.panic",false);
    
    
    public static int v(String tag, String msg) {
    	// When logging is off, the platform is not called and -1 is returned instead of the byte
    	// count from Log.
    	return (bLog ? Log.v(TAG + tag, msg) : -1);
    }
    
    public static int v(String tag, String msg, Throwable tr) {
    	return (bLog ? Log.v(TAG + tag, msg, tr) : -1);
    }
    
    public static int d(String tag, String msg) {
    	return (bLog ? Log.d(TAG + tag, msg) : -1);
    }
    
    public static int d(String tag, String msg, Throwable tr) {
    	return (bLog ? Log.d(TAG + tag, msg, tr) : -1);
    }

    public static int i(String tag, String msg) {
    	return (bLog ? Log.i(TAG + tag, msg) : -1);
    }
    
    public static int i(String tag, String msg, Throwable tr) {
    	return (bLog ? Log.i(TAG + tag, msg, tr) : -1);
    }

    public static int w(String tag, String msg) {
    	return (bLog ? Log.w(TAG + tag, msg) : -1);
    }
    
    public static int w(String tag, String msg, Throwable tr) {
    	return (bLog ? Log.w(TAG + tag, msg, tr) : -1);
    }

    /**
     * Error output skips the property check, so it is written whatever bLog holds.
     */
    public static int e(String tag, String msg) {
    	return Log.e(TAG + tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
    	return Log.e(TAG + tag, msg, tr);
    }

}
